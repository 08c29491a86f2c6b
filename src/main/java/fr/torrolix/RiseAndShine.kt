/*
 * Singleton object whose Java-static riseAndShine takes an Activity and runs no statements.
 */
package fr.torrolix

import android.app.Activity

object RiseAndShine {

    @JvmStatic
    fun riseAndShine(activity: Activity) {
    }

}
