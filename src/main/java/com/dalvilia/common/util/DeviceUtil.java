package com.dalvilia.common.util;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device the modules run on.
 */
public class DeviceUtil {
    public DeviceUtil(Context context) {
    }

    public String getModelName() {
        return Build.MODEL;
    }
}
