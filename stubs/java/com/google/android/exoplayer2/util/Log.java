/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.util;

/** The engine's logger: hands on to android.util.Log above the level set. */
public final class Log {
    public static final int LOG_LEVEL_ALL = 0;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_ERROR = 3;

    private static int logLevel = LOG_LEVEL_ALL;

    private Log() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String message) {
        if (logLevel == LOG_LEVEL_ALL) android.util.Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        if (logLevel <= LOG_LEVEL_WARNING) android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (logLevel <= LOG_LEVEL_ERROR) android.util.Log.e(tag, message);
    }
}
