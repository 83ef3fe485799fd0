/*
 * Reacts to any change under the SMS provider URI it is registered on by marking SmsModule active,
 * logging event A021 through the core and notifying protection.
 */
package com.dalvilia.mcm.module;

import android.database.ContentObserver;
import android.os.Handler;

final class SmsContentObserver extends ContentObserver
{
  private SmsModule module;

  SmsContentObserver(SmsModule module, Handler handler)
  {
    super(handler);
    this.module = module;
  }

  @Override
  public final void onChange(boolean selfChange)
  {
    super.onChange(selfChange);
    this.module.status = true;
    this.module.core.putEventLog("A021");
    this.module.noticeProtect();
  }
}
