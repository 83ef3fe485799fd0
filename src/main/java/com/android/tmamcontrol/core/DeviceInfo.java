package com.android.tmamcontrol.core;

/**
 * The registration client's device state: the kind of device value the next request asks for
 * (mode) and the value the registration server last answered.
 */
public class DeviceInfo {
    public static int mode = 1;
    static volatile String value = null;

    public static String getValue() {
        return value;
    }
}
