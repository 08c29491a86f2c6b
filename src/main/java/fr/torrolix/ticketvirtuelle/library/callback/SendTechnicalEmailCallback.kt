/*
 * Declares a listener with three outcomes: an Intent to launch, no app available to handle it, or
 * an unexpected Throwable.
 */
package fr.torrolix.ticketvirtuelle.library.callback

import android.content.Intent

interface SendTechnicalEmailCallback {
    fun openSendEmailApplication(intent: Intent)
    fun displayNoExternalAppAvailable()
    fun unexpectedError(e: Throwable)
}
