package com.bratetix.sdk.media.util;

import com.bratetix.sdk.media.BuildConfig;

/**
 * The SDK's logger. It hands on to android.util.Log; debug, verbose and info messages are written
 * only in a debug build (BuildConfig.DEBUG), warnings and errors always.
 */
public final class Log {
    private Log() {
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
