/*
 * Sends error logs to Crashlytics, but only once Fabric is initialized; before that every call is
 * silently dropped.
 */
package fr.torrolix.ticketvirtuelle.library.helpers

import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

object TicketLogger {

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (Fabric.isInitialized()) {
            // The tag and message are joined as "tag : msg".
            Crashlytics.log("$tag : $msg")
        }
    }

    @JvmStatic
    fun d(tag: String, e: Exception) {
        if (Fabric.isInitialized()) {
            Crashlytics.logException(e)
        }
    }

    @JvmStatic
    fun e(tag: String, e: Throwable) {
        if (Fabric.isInitialized()) {
            Crashlytics.logException(e)
        }
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        // Debug messages are not reported
    }
}
