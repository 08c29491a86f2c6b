/*
 * Wraps the system ConnectivityManager in a lazily created shared instance and reports whether the
 * active network is connected.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static NetworkUtils mInstance;
    ConnectivityManager mConnectivityManager;

    /**
     * The context is used only on the first successful call. If creation throws, null is returned
     * and the next call tries again.
     */
    public static NetworkUtils getInstance(Context context) {
        if (mInstance == null) {
            try {
                mInstance = new NetworkUtils((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }

        return mInstance;
    }

    public NetworkUtils(ConnectivityManager mConnectivityManager) {
        this.mConnectivityManager = mConnectivityManager;
    }

    /**
     * getActiveNetworkInfo is null when there is no default network, which counts as unavailable
     * here.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
