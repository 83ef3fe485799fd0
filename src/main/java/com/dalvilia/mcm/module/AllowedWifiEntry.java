package com.dalvilia.mcm.module;

/**
 * A Wi-Fi network on the allowed list: its SSID and, where given, the device MAC it is allowed on.
 */
final class AllowedWifiEntry {
    final String ssid;
    final String macAddress;

    AllowedWifiEntry(WifiModule module, String ssid, String macAddress) {
        this.ssid = ssid;
        this.macAddress = macAddress;
    }
}
