package com.dalvilia.device.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;

/**
 * The device administrator that the capture protection agent asks the user to enable (its policy
 * is in res/xml/device_admin.xml).
 */
public class AdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {
        LogMsg.i("device admin enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        LogMsg.i("device admin disabled");
    }
}
