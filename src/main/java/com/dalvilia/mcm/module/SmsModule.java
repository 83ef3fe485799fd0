package com.dalvilia.mcm.module;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;
import java.util.Iterator;

final class SmsModule extends TMCMModule
{
  private SmsReceiver smsReceiver = null;
  private final IntentFilter smsFilter = new IntentFilter();
  private ArrayList<SmsActionEntry> smsActions;
  private ContentObserver systemLogContentObserver;

  protected SmsModule(Context context, TMCMCore core, ModuleConfig config, boolean logSendFlag)
  {
    super(20, context, core, config, logSendFlag);

    this.smsActions = new ArrayList<>();
    
    this.smsActions.add(new SmsActionEntry(this, "android.provider.Telephony.SMS_DELIVER", "status", 3));
    this.smsActions.add(new SmsActionEntry(this, "android.intent.action.PHONE_STATE", "status", 3));
    this.smsActions.add(new SmsActionEntry(this, "android.provider.Telephony.SMS_RECEIVED", "status", 3));
    // Each entry contributes only its action string; the DEFAULT category is added on every pass.
    Iterator<SmsActionEntry> iterator = this.smsActions.iterator();
    while (iterator.hasNext())
    {
      SmsActionEntry entry = iterator.next();
      LogMsg.w("reg Sms action -> " + entry.action);
      this.smsFilter.addAction(entry.action);
      this.smsFilter.addCategory("android.intent.category.DEFAULT");
    }
    // Ordered broadcasts reach receivers in descending priority, so a high value puts this
    // receiver early in the order.
    this.smsFilter.setPriority(9999);
    
    // new Handler() binds to the constructing thread's Looper, so onChange callbacks run on that
    // thread, and the constructor must run on a thread that has one.
    final Handler handler = new Handler();
    // Registered while protecting, with the receiver.
    systemLogContentObserver = new SmsContentObserver(this, handler);
  }

  @Override
  protected final void startProtect()
  {
    super.startProtect();
    if (this.smsReceiver == null)
    {
      this.smsReceiver = new SmsReceiver(this);
      this.context.registerReceiver(this.smsReceiver, this.smsFilter);
      ContentResolver contentResolver = context.getContentResolver();
      contentResolver.registerContentObserver(Uri.parse("content://sms"), true, systemLogContentObserver);
    }
  }

  @Override
  protected final void stopProtect()
  {
    if (this.smsReceiver != null) {
      // The observer was registered together with the receiver, so both are removed under the same
      // check.
      this.context.unregisterReceiver(this.smsReceiver);
      this.context.getContentResolver().unregisterContentObserver(systemLogContentObserver);
    }
    this.smsReceiver = null;
    super.stopProtect();
  }
}
