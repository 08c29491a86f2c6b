/*
 * Lists four item kinds; the declaration order fixes each constant's ordinal.
 */
package fr.torrolix.grandlac.helper

enum class ItemType {
    DIRECT, MANDATORY, UPDATE, PROGRESS
}
