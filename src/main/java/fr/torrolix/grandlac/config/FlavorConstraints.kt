/*
 * Compile-time flags; the document flag is always false, whatever the event flag holds.
 */
package fr.torrolix.grandlac.config

const val IS_EVENT_FLAG : Boolean = true
const val IS_DOCUMENT_ENABLED : Boolean = IS_EVENT_FLAG && false
