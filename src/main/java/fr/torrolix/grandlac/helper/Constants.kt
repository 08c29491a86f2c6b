/*
 * Defines status strings as companion properties, read as Constants.STATUS_* without creating an
 * instance.
 */
package fr.torrolix.grandlac.helper

open class Constants {
    companion object {
        val STATUS_PENDING = "PENDING"
        val STATUS_VALIDATING = "VALIDATING"
        val STATUS_EXPIRED = "EXPIRED"
        val STATUS_INVALID = "INVALID"
        val STATUS_VALID = "VALID"
    }
}
