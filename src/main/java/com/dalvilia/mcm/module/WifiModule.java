/*
 * Decides whether the current Wi-Fi connection is allowed, using an optional list of SSID and MAC
 * entries and an access-list mode that requires the network to have a stored pre-shared key.
 * addAllowedEntry and setAccessListMode set these with command codes 201 and 200. startProtect
 * registers WifiReceiver once. stopProtect unregisters it and discards the entries, but
 * accessListEnabled stays set.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;

final class WifiModule extends TMCMModule
{
  private WifiReceiver wifiReceiver = null;
  private final IntentFilter connectivityFilter = new IntentFilter();
  WifiManager wifiManager = null;
  ArrayList<AllowedWifiEntry> allowedEntries;
  boolean accessListEnabled;

  protected WifiModule(Context context, TMCMCore core, ModuleConfig config, boolean logSendFlag)
  {
    super(10, context, core, config, logSendFlag);
    this.connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    this.wifiManager = ((WifiManager)this.context.getSystemService("wifi"));
    this.allowedEntries = null;
    this.accessListEnabled = false;
  }

  final boolean isWifiAllowed()
  {
    WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
    String ssid = wifiInfo.getSSID();
    String macAddress = wifiInfo.getMacAddress();
    LogMsg.d("WiFi SSID: [" + ssid + "]");
    LogMsg.d("WiFi MAC Address: [" + macAddress + "]");
    // hasEntries is false both for a null list and for an empty one.
    boolean hasEntries = (this.allowedEntries != null) && (this.allowedEntries.size() > 0);

    // Mode only checks for a keyed network, entries only checks for an entry match, and both
    // requires both checks to pass. With neither, the method falls to false, so every connection
    // counts as not allowed.
    if (this.accessListEnabled && !hasEntries)
      return hasKeyedNetwork(ssid);
    if (!this.accessListEnabled && hasEntries)
      return matchesAllowedEntry(ssid, macAddress);
    if (this.accessListEnabled && hasEntries)
      return hasKeyedNetwork(ssid) && matchesAllowedEntry(ssid, macAddress);

    return false;
  }

  final boolean matchesAllowedEntry(String ssid, String macaddress)
  {
    for (AllowedWifiEntry allowedWifiEntry : this.allowedEntries)
    {
      // The first entry with an equal SSID decides the result, so later entries with the same SSID
      // are never consulted. A null MAC accepts any access point with that SSID. SSIDs are
      // compared exactly as WifiInfo reports them, so entries must use the same form.
      if (allowedWifiEntry.ssid.equals(ssid))
      {
        if (allowedWifiEntry.macAddress != null)
          return allowedWifiEntry.macAddress.equals(macaddress);
        return true;
      }
    }
    return false;
   }

  final boolean hasKeyedNetwork(String ssid)
  {
    for (WifiConfiguration configuration : this.wifiManager.getConfiguredNetworks())
    {
      // A saved network counts only if its SSID matches exactly and its pre-shared key is a
      // non-empty string.
      if (configuration.SSID != null && configuration.SSID.equals(ssid) && configuration.preSharedKey != null
          && configuration.preSharedKey.length() > 0)
        return true;
    }
    return false;
  }

  protected final int setAccessListMode(int mode)
  {
    // Only code 200 is accepted, and it can only turn the mode on; any other code returns -300
    // with no change.
    if (200 == mode)
    {
      this.accessListEnabled = true;
      return 0;
    }
    return -300;
  }

  protected final int addAllowedEntry(int mode, String ssid, String macAddress)
  {
    // Code 201 is required, and a null or empty SSID is rejected with -300. The list is created on
    // first use, and duplicate entries are kept.
    if (201 != mode)
      return -300;
    if ((ssid != null) && (ssid.length() > 0))
    {
    	AllowedWifiEntry allowedWifiEntry = new AllowedWifiEntry(this, ssid, macAddress);
        if (this.allowedEntries == null)
            this.allowedEntries = new ArrayList<>();
    	this.allowedEntries.add(allowedWifiEntry);
    	return 0;
     }

    return -300;
   }

  @Override
  protected final void startProtect()
  {
    super.startProtect();
    if (this.wifiReceiver == null)
    {
      this.wifiReceiver = new WifiReceiver(this);
      this.context.registerReceiver(this.wifiReceiver, this.connectivityFilter);
    }
  }

  @Override
  protected final void stopProtect()
  {
    if (this.wifiReceiver != null)
      this.context.unregisterReceiver(this.wifiReceiver);
    this.wifiReceiver = null;
    // Entries are dropped so that the next protection run starts with none.
    if (this.allowedEntries != null)
      this.allowedEntries.clear();
    this.allowedEntries = null;
    super.stopProtect();
  }
}
