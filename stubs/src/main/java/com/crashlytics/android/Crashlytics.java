// Stand-in for com.crashlytics.android.Crashlytics (crashlytics 2.9.x, not served): crash
// reports go to the device log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Logged exception", throwable);
    }
}
