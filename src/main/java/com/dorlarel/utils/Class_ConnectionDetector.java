/*
 * Answers whether a network is connected right now. It asks ConnectivityManager for the active
 * network on every call and caches nothing, so each result follows the current state.
 */
package com.dorlarel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a connected network. */
public class Class_ConnectionDetector {
    private final Context context;

    public Class_ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; so does a network that is present
        // but not connected.
        return info != null && info.isConnected();
    }
}
