/*
 * Reports the active network's type through the ConnectivityManager. getInstance builds a new
 * object on each call, and each object holds the system service taken from the application
 * context.
 */
package com.brimemex.fatigue.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private final ConnectivityManager mConnectivityManager;

    private NetworkUtil(Context context) {
        // Using the application context means no Activity is kept. The service may come back null,
        // which getNetworkType handles.
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtil getInstance(Context context) {
        return new NetworkUtil(context);
    }

    /**
     * The ConnectivityManager TYPE_* of the connected network, or -1 when there is none.
     */
    @SuppressWarnings("deprecation")
    public int getNetworkType() {
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public boolean checkNetworkState() {
        // True only when connected; a network that is present but still connecting counts as none.
        return getNetworkType() != -1;
    }
}
