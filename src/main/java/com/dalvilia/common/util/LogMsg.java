package com.dalvilia.common.util;

import android.util.Log;

/**
 * The protection modules' logger: every message goes to android.util.Log under one tag.
 */
public final class LogMsg {
    private static final String TAG = "TMCM";

    private LogMsg() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
