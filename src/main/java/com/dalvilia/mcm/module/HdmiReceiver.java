/*
 * Tracks the HDMI plug state from the state extra of the HDMI_PLUGGED broadcast. While HDMI is
 * plugged, an active USB status is turned off. On unplug, the last known usbConnected value is
 * applied again.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HdmiReceiver extends BroadcastReceiver
{
  private UsbModule module;

  HdmiReceiver(UsbModule module)
  {
    this.module = module;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.intent.action.HDMI_PLUGGED"))
    {
      this.module.hdmiPlugged = intent.getBooleanExtra("state", false);
      // onUsbConnectionChanged ignores connect reports while hdmiPlugged is true, so the order of
      // these field writes and calls matters.
      if ((this.module.hdmiPlugged) && (this.module.status))
        this.module.onUsbConnectionChanged(false);
      else if (!this.module.hdmiPlugged)
          this.module.onUsbConnectionChanged(this.module.usbConnected);
    }
  }
}
