/*
 * Answers synchronously: the callback runs on the caller's thread before checkConnection returns.
 */
package com.dallavel.diet.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a callback whether the device has a connected network.
 */
public class NetworkChecker {

    public static void checkConnection(Context context, NetworkCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as not connected, so the callback gets false rather than
        // failing on a null.
        callback.onResult(info != null && info.isConnected());
    }
}
