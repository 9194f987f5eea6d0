/*
 * Reports whether the device has a connected active network, asking the system service afresh on
 * every call.
 */
package com.velrivel.android.consumer.api.management;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells ApiBuilder's request interceptor whether the device has a connected network.
 */
public class NetworkConnectivityManager {

    private final Context context;

    public NetworkConnectivityManager(Context context) {
        this.context = context;
    }

    public boolean hasDataConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service or no active network both yield false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
