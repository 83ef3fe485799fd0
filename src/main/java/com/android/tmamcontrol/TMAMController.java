package com.android.tmamcontrol;

import android.content.Context;

import com.android.tmamcontrol.core.DeviceInfo;
import com.android.tmamcontrol.core.NetworkClient;
import com.android.tmamcontrol.network.NetworkStatus;
import com.android.tmamcontrol.reg.RegistrationChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * The application registration client: registers the application with the registration server
 * and checks, through RegistrationChecker, that this installation is certified.
 */
public class TMAMController {
    private Context context;
    private final Map<Integer, Boolean> options = new HashMap<>();

    /** 0, or 100 without a context or server URL. */
    public int init(Context context, String url, String hashKey) {
        if (context == null || url == null || url.isEmpty()) {
            return 100;
        }
        this.context = context;
        NetworkClient.setServerUrl(url);
        return 0;
    }

    public void setOption(int option, boolean value) {
        options.put(option, value);
    }

    /** The checker's code: 0 when certified, 204 without the network, 203 and others refused. */
    public int checkApp() {
        if (context == null) {
            return 100;
        }
        return new RegistrationChecker().check(context);
    }

    /** The certification the server answered, where the last answer was one (67 characters). */
    public String getCertificationCode() {
        String value = DeviceInfo.getValue();
        return value != null && value.length() == 67 ? value : null;
    }

    public void release() {
        context = null;
        options.clear();
    }

    /**
     * Registers the application: 0 when the server accepts it, 204 when it can't be reached,
     * otherwise the server's answer as a number (300, 302, ...), or 203 for an answer that is none.
     */
    public static int registerApplication(Context context, String url, String apkPath, String label,
            String versionCode, String versionName, String packageName, String userId) {
        NetworkClient.setServerUrl(url);
        if (NetworkStatus.getStatus(context) == NetworkStatus.NO_NETWORK) {
            return 204;
        }
        String reply = NetworkClient.request(2, context, userId, label, versionCode + "/" + versionName, packageName, apkPath, 0);
        if (reply == null) {
            return 204;
        }
        try {
            return Integer.parseInt(reply);
        } catch (NumberFormatException e) {
            return 203;
        }
    }
}
