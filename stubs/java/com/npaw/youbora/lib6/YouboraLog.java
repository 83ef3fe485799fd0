/* Stand-in for NPAW Youbora lib6's logger (not served by any registry here). */
package com.npaw.youbora.lib6;

import android.util.Log;

public final class YouboraLog {
    private static final String TAG = "Youbora";

    private YouboraLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
