/*
 * Logs every action it receives. Only SMS_RECEIVED, compared case-insensitively, marks SmsModule
 * active and logs event A021; unlike the content observer, this does not call noticeProtect.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;

final class SmsReceiver extends BroadcastReceiver
{
  private SmsModule module;

  SmsReceiver(SmsModule module)
  {
    this.module = module;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    LogMsg.d("Sms action -> " + action);
    if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED"))
    {
      this.module.status = true;
      this.module.core.putEventLog("A021");
    }
  }
}
