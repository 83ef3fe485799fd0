/*
 * Turns USB broadcasts into a connection state for UsbModule and records the action name for its
 * log lines. For USB_STATE, the connected extra decides, and a false value falls back to scanning
 * attached devices. Any other action passes on the module's current status unchanged.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalvilia.common.util.LogMsg;

final class UsbStateReceiver extends BroadcastReceiver
{
  private UsbModule module;

  UsbStateReceiver(UsbModule module)
  {
    this.module = module;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // Starting from the current status means actions other than USB_STATE cause no transition.
    boolean connected = this.module.status;
    String action = intent.getAction();
    LogMsg.d("USB Action\n@@ " + action);

    this.module.usbAction = action;
    if (action.equalsIgnoreCase("android.hardware.usb.action.USB_STATE"))
    {
      Bundle extras = intent.getExtras();
      LogMsg.i("--> " + extras.getBoolean("connected"));
      if (extras.getBoolean("connected"))
      {
        LogMsg.d("CALL ### 3 ### (connected)\n" + action);
        connected = true;
      }else
      {
        LogMsg.d("CALL ### 3 ### (disconnected)\n" + action);
        // A false connected extra is not taken at its word: a USB storage device that is still
        // attached keeps the state as connected.
        connected = this.module.hasUsbStorageDevice();
      }
    }
    // This is stored before the call so that HdmiReceiver can apply the same value after HDMI is
    // unplugged.
    this.module.usbConnected = connected;

    this.module.onUsbConnectionChanged(connected);
  }
}
