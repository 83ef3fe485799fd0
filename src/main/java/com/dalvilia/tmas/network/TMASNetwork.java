package com.dalvilia.tmas.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.tmamcontrol.core.NetworkClient;
import com.dalvilia.tmas.common.TMASData;

import org.json.JSONObject;

/**
 * The agent's client of the TMAS server at the domain URL the app gave (TMASData.mStrDomainURL).
 * Each request posts a form (package, user, company, version and, for an event, its id) to a path
 * under that URL; the server answers JSON: "result" (0 on success), "reason" (the policy, for a
 * registration or policy request) and "serverTime" (ms). A request answers the result, -103
 * without a URL, or -104 when the server can't be reached or gives no answer.
 */
public class TMASNetwork {
    private static final String TAG = "TMASNetwork";

    private String reason = null;
    private final TMASResponseInfo responseInfo = new TMASResponseInfo();

    /** The server's time as the last answer gave it. */
    public static class TMASResponseInfo {
        private long serverTime = 0;

        public long getServerTime() {
            return serverTime;
        }
    }

    public int sendRegisterApplication(Context context) {
        return request(context, "register", null);
    }

    public int getMobilePolicy(Context context) {
        return request(context, "policy", null);
    }

    public String getReason() {
        return reason;
    }

    public TMASResponseInfo getTMASResponseInfo() {
        return responseInfo;
    }

    public int putReportEvent(Context context, String eventID) {
        return request(context, "event", eventID);
    }

    /** Sends the event log on its own thread, without waiting for the answer. */
    public void sendEventLogNoWait(final Context context, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(context, "event", msg);
            }
        }).start();
    }

    private int request(Context context, String path, String event) {
        String url = TMASData.mStrDomainURL;
        if (url == null || url.length() == 0) {
            return -103;
        }
        Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("user", String.valueOf(TMASData.mStrUserID))
                .appendQueryParameter("company", String.valueOf(TMASData.mStrCompany))
                .appendQueryParameter("ver", String.valueOf(TMASData.mVer));
        if (event != null) {
            form.appendQueryParameter("event", event);
        }
        try {
            JSONObject reply = new JSONObject(NetworkClient.post(url.replaceAll("/+$", "") + "/" + path,
                    form.build().getEncodedQuery(), 10000));
            Object policy = reply.opt("reason");
            reason = policy == null ? null : policy.toString();
            responseInfo.serverTime = reply.optLong("serverTime", 0);
            return reply.optInt("result", -104);
        } catch (Exception ex) {
            Log.w(TAG, path + ": " + ex);
            return -104;
        }
    }
}
