package com.android.tmamcontrol.device;

/**
 * The same device state as core.DeviceInfo, under the name the agent uses.
 */
public class DeviceInfo extends com.android.tmamcontrol.core.DeviceInfo {
}
