/*
 * Sealed base type for the UI models that the ticket screen's render receives.
 */
package fr.torrolix.grandlac.ui.validticket

sealed class ValidTicketUiModel
