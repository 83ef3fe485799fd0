/* Stand-in for the push client's registrar (not served by any registry here): it registers nothing. */
package com.push.client.gcm;

import android.content.Context;

public class PushRegistrar {
    public static void register(Context context) {
    }
}
