/*
 * On connectivity changes, flags a Wi-Fi connection that isWifiAllowed rejects. The module's
 * status becomes true, event A010 is logged when logging is enabled, and then protection is
 * notified. Once Wi-Fi is off while the module is flagged, status resets to false.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.NetworkUtil;

final class WifiReceiver extends BroadcastReceiver
{
  private WifiModule module;

  WifiReceiver(WifiModule module)
  {
    this.module = module;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    int retry = 0;
    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      NetworkUtil networkUtil = new NetworkUtil(this.module.context);
      // isWifiAllowed is evaluated only when status is false and Wi-Fi is on, and it runs again
      // inside the log line below.
      if ((!this.module.status) && (networkUtil.isWiFiEnable()) && (!this.module.isWifiAllowed()))
      {
        LogMsg.i("status:" + this.module.status + ", wifi:" + networkUtil.isWiFiEnable() + ", check:" + this.module.isWifiAllowed());
        LogMsg.w("@@@ WiFi Connect @@@");
        this.module.status = true;
        if (this.module.isLogSendFlag)
        {
          // putEventLog is retried up to three times while it returns non-zero; a zero result or
          // an exception ends the loop.
          while (retry < 3)
          {
            try
            {
              if (this.module.core.putEventLog("A010") != 0)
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
        this.module.noticeProtect();
        return;
      }
          
       // Only Wi-Fi turning off clears the flag; moving to an allowed network while flagged leaves
       // status true.
       if ((this.module.status) && (!networkUtil.isWiFiEnable()))
       {
        LogMsg.i("status:" + this.module.status + ", wifi:" + networkUtil.isWiFiEnable());
        LogMsg.w("@@@ WiFi Disconnect @@@");
        this.module.status = false;
        this.module.noticeProtect();
      }
    }
  }
}
