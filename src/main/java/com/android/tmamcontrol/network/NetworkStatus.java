package com.android.tmamcontrol.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the registration server can be reached: 200 with no connected network, 0 otherwise.
 */
public final class NetworkStatus {
    public static final int NO_NETWORK = 200;

    public static int getStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 0 : NO_NETWORK;
    }
}
