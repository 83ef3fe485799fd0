/*
 * Keeps the module's status in step with whether USB storage is connected, with HDMI as an
 * override. UsbStateReceiver and HdmiReceiver feed onUsbConnectionChanged through the shared
 * usbConnected, hdmiPlugged and usbAction fields. startProtect registers both receivers once and,
 * on SDK 12 or later, checks attached devices straight away. Status changes call noticeProtect,
 * and a new connection can log event A005.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class UsbModule extends TMCMModule
{
  private UsbStateReceiver usbStateReceiver = null;
  private HdmiReceiver hdmiReceiver = null;
  private final IntentFilter usbFilter = new IntentFilter();
  private final IntentFilter hdmiFilter = new IntentFilter();
  private boolean hdmiPending = false;
  boolean hdmiPlugged = false;
  boolean usbConnected = false;
  String usbAction = "";
  private ArrayList<String> usbActions = new ArrayList<>();

  protected UsbModule(Context context, TMCMCore core, ModuleConfig config, boolean logSendFlag)
  {
    super(5, context, core, config, logSendFlag);
    // Three mixed-case names and the platform's USB_STATE action all go into the filter; only the
    // lower-case USB_STATE action gets special handling in UsbStateReceiver.
    this.usbActions.add("android.hardware.Usb.ACTION_USB_STATE");
    this.usbActions.add("android.hardware.Usb.ACTION_USB_CONNECTED");
    this.usbActions.add("android.hardware.Usb.ACTION_USB_DISCONNECTED");
    this.usbActions.add("android.hardware.usb.action.USB_STATE");
    this.hdmiFilter.addAction("android.intent.action.HDMI_PLUGGED");
    Iterator<String> iterator = this.usbActions.iterator();
    while (iterator.hasNext())
    {
      String action = iterator.next();
      this.usbFilter.addAction(action);
    }
  }

  final void onUsbConnectionChanged(boolean connected)
  {
    // While HDMI is plugged, connect reports are dropped. For example, with hdmiPlugged true and
    // connected true, the method returns and status is unchanged, but a disconnect still passes
    // through.
    if ((this.hdmiPlugged) && (connected))
      return;
    LogMsg.d("status->" + this.status + ", conn->" + connected + ", isLogSendFlag : " + this.isLogSendFlag);

    // Only transitions act: a connect while status is false sets it to true, and a disconnect
    // while status is true sets it to false; repeated reports do nothing.
    if ((connected) && (!this.status))
    {
      LogMsg.d("@@@ USB Connect @@@ " + this.usbAction);
      this.status = true;
      noticeProtect();
      if (this.isLogSendFlag)
      {
        int retry = 0;
        // Up to three attempts are made while putEventLog returns non-zero; a zero result or an
        // exception ends the loop.
        while (retry < 3)
        {
          try
          {
            if (this.core.putEventLog("A005") != 0)
            {
              retry++;
              continue;
            }
            break;
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
            break;
          }
        }
      }
    }
    if ((!connected) && (this.status))
    {
      LogMsg.d("@@@ USB Disconnect @@@ " + this.usbAction);
      this.status = false;
      noticeProtect();
    }
  }

  final boolean hasUsbStorageDevice()
  {
    // UsbManager is used only from SDK 12; on older levels this always returns false.
    if (this.sdkVersion >= 12)
    {
      UsbManager usbManager = (UsbManager)this.context.getSystemService("usb");
      HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
      if (deviceList != null)
      {
        LogMsg.d("USB deviceList size<" + deviceList.size() + ">");
        for (UsbDevice usbDevice : deviceList.values())
        {
          for (int i = 0; i < usbDevice.getInterfaceCount(); i++)
          {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            int interfaceClass = usbInterface.getInterfaceClass();
            LogMsg.d("<<" + interfaceClass + ">>\n" + usbInterface.toString());
            // 8 = mass storage interface class
            if (interfaceClass == 8)
            {
              LogMsg.d("<<" + interfaceClass + ">>\n" + usbInterface.toString());
              // The first mass-storage interface found on any device decides the answer; later
              // devices are not examined.
              return true;
            }
            // Class 9 interfaces are only logged and do not count as storage.
            if (interfaceClass == 9)
              LogMsg.d("<<" + interfaceClass + ">>\n" + usbInterface.toString());
          }
        }
      }
      LogMsg.d("acceList:" + usbManager.getAccessoryList());
    }
    return false;
  }

  @Override
  protected final void startProtect()
  {
    super.startProtect();
    if (this.usbStateReceiver == null)
    {
      this.usbStateReceiver = new UsbStateReceiver(this);
      this.hdmiReceiver = new HdmiReceiver(this);
      this.context.registerReceiver(this.hdmiReceiver, this.hdmiFilter);
      this.context.registerReceiver(this.usbStateReceiver, this.usbFilter);
    }
    // Checking on start gives status a value for devices attached before protection began, since
    // broadcasts report only later changes.
    if (this.sdkVersion >= 12)
    {
      LogMsg.d("CALL ### 1 ###\nstartUsbProtect");
      boolean connected = hasUsbStorageDevice();
      // usbConnected is stored so that HdmiReceiver can apply it again after HDMI is unplugged.
      this.usbConnected = connected;
      onUsbConnectionChanged(connected);
   }
  }

  @Override
  protected final void stopProtect()
  {
    if (this.usbStateReceiver != null)
      this.context.unregisterReceiver(this.usbStateReceiver);
    if (this.hdmiReceiver != null)
      this.context.unregisterReceiver(this.hdmiReceiver);
    // Both fields are cleared so that the next startProtect registers fresh receivers.
    this.usbStateReceiver = null;
    this.hdmiReceiver = null;
    super.stopProtect();
  }
}
