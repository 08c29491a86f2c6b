/*
 * Declares a sealed action type for the valid-ticket screen with a private constructor.
 */
package fr.torrolix.grandlac.ui.validticket

sealed class ValidTicketAction private constructor() {

}
