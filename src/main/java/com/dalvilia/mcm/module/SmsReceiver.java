package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;

final class SmsReceiver extends BroadcastReceiver
{
  private SmsModule module;

  private SmsReceiver(SmsModule module)
  {
    this.module = module;
  }

  SmsReceiver(SmsModule module, byte ignored)
  {
    this(module);
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String str = intent.getAction();
    LogMsg.d("Sms action -> " + str);
    // Only SMS_RECEIVED sets status and logs. The other filtered actions are only logged. Unlike
    // the content observer, this does not call noticeProtect.
    if (str.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED"))
    {
      this.module.status = true;
      this.module.core.putEventLog("A021");
    }
  }
}
