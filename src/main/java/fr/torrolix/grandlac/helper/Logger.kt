/*
 * Forwards debug and error output to Android's Log under a tag the caller supplies, and every
 * member is marked deprecated in favour of timber. The exception overloads pass the exception's
 * message as the text and the throwable itself, so the stack trace is logged too.
 */
package fr.torrolix.grandlac.helper

import android.util.Log
import kotlin.jvm.JvmStatic

@Deprecated("do not use this!!")
object Logger {

    @JvmStatic
    @Deprecated("do not use this!!", ReplaceWith("timber", "timber"))
    fun d(TAG: String, msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    @Deprecated("do not use this!!", ReplaceWith("timber", "timber"))
    fun e(TAG: String, msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    @Deprecated("do not use this!!", ReplaceWith("timber", "timber"))
    fun d(TAG: String, e: Exception) {
        Log.d(TAG, e.message, e)
    }

    @JvmStatic
    @Deprecated("do not use this!!", ReplaceWith("timber", "timber"))
    fun e(TAG: String, e: Throwable) {
        Log.e(TAG, e.message, e)
    }
}
