/*
 * On each connectivity change, compares the module's status with NetworkUtil's tethering check. A
 * newly active tether sets status to true, notifies protection and, when logging is on, sends
 * event A009. Once tethering is off while status is true, status returns to false and protection
 * is notified.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.NetworkUtil;

final class TetheringReceiver extends BroadcastReceiver
{
  private TetheringModule module;

  TetheringReceiver(TetheringModule module)
  {
    this.module = module;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      NetworkUtil networkUtil = new NetworkUtil(this.module.context);
      LogMsg.e("%%%%%% Connection Changed %%%%%");
      networkUtil.getNetworkType();
      int retry = 0;
      // Only transitions act: a tether that is already flagged, or no tether while unflagged,
      // leaves everything unchanged.
      if ((!this.module.status) && (networkUtil.isMobileDUNEnable()))
      {
        LogMsg.w("@@@ Tethering Connect @@@");
        this.module.status = true;
        this.module.noticeProtect();
        if (this.module.isLogSendFlag)
        {
          // putEventLog is tried up to three times while it returns non-zero. A zero result breaks
          // out, and a thrown exception is printed and then also falls through to the break.
          while (retry < 3)
          {
            try
            {
              if (this.module.core.putEventLog("A009") != 0)
              {
                retry++;
                continue;
              }
            }
            catch (Exception exception)
            {
              exception.printStackTrace();
            }
            break;
          }
          return;
        }
      }
      else if ((this.module.status) && (!networkUtil.isMobileDUNEnable()))
      {
        LogMsg.w("@@@ Tethering Disconnect @@@");
        this.module.status = false;
        this.module.noticeProtect();
      }
    }
  }
}
