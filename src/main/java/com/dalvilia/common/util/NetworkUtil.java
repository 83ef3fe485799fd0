package com.dalvilia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's networks, as the Wi-Fi and tethering modules read it.
 */
public class NetworkUtil {
    private final ConnectivityManager connectivityManager;

    public NetworkUtil(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The type of the active network (ConnectivityManager.TYPE_*), or -1 with none. */
    public int getNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        int type = info != null && info.isConnected() ? info.getType() : -1;
        LogMsg.d("network type " + type);
        return type;
    }

    public boolean isWiFiEnable() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    /** True while the mobile DUN (tethering) network is connected. */
    public boolean isMobileDUNEnable() {
        return isConnected(ConnectivityManager.TYPE_MOBILE_DUN);
    }

    private boolean isConnected(int type) {
        NetworkInfo info = connectivityManager.getNetworkInfo(type);
        return info != null && info.isConnected();
    }
}
