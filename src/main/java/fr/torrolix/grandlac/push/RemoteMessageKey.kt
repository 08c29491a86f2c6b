/*
 * Pairs each push-message key constant with its string value.
 */
package fr.torrolix.grandlac.push

enum class RemoteMessageKey(val value: String) {
    ID("id"),
    HOME("home"),
    TICKET("ticket"),
    DOCUMENT("doc"),
    NONE("none")
}
