package com.android.tmamcontrol.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The registration server's client. A request posts the mode (1 check, 2 register), the device
 * mode, the package and the given values to the server URL the controller was given; the reply's
 * text is the server's answer, which DeviceInfo then holds. Null when the server can't be reached.
 */
public final class NetworkClient {
    private static final String TAG = "NetworkClient";
    static volatile String serverUrl = null;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String request(int mode, Context context, String a, String b, String c, String d, String e, int timeoutMs) {
        if (serverUrl == null || serverUrl.isEmpty()) {
            return null;
        }
        Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("mode", String.valueOf(mode))
                .appendQueryParameter("device_mode", String.valueOf(DeviceInfo.mode))
                .appendQueryParameter("package", context.getPackageName());
        String[] values = {a, b, c, d, e};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                form.appendQueryParameter("p" + (i + 1), values[i]);
            }
        }
        try {
            String reply = post(serverUrl, form.build().getEncodedQuery(), timeoutMs).trim();
            DeviceInfo.value = reply;
            return reply;
        } catch (Exception ex) {
            Log.w(TAG, "request " + mode + ": " + ex);
            return null;
        }
    }

    /** Posts the form to the URL and answers the reply's text; the timeout is 10 s where none is given. */
    public static String post(String url, String form, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs > 0 ? timeoutMs : 10000);
        connection.setReadTimeout(timeoutMs > 0 ? timeoutMs : 10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
