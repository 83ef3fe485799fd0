package com.dalvilia.tmas.common;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device the agent runs on.
 */
public class TMASDeviceUtil {
    public TMASDeviceUtil(Context context) {
    }

    public int getOSSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
