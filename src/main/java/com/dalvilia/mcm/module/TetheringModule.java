/*
 * Registers a connectivity-change receiver while protection runs so that TetheringReceiver can
 * track mobile tethering. startProtect registers only when no receiver exists, and stopProtect
 * clears the field before the superclass stops, so a later start registers again.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.IntentFilter;

final class TetheringModule extends TMCMModule
{
  private TetheringReceiver tetheringReceiver = null;
  private final IntentFilter connectivityFilter = new IntentFilter();

  protected TetheringModule(Context context, TMCMCore core, ModuleConfig config, boolean logSendFlag)
  {
    super(9, context, core, config, logSendFlag);
    this.connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
  }

  @Override
  protected final void startProtect()
  {
    super.startProtect();
    if (this.tetheringReceiver == null)
    {
      this.tetheringReceiver = new TetheringReceiver(this);
      this.context.registerReceiver(this.tetheringReceiver, this.connectivityFilter);
    }
  }

  @Override
  protected final void stopProtect()
  {
    if (this.tetheringReceiver != null)
      this.context.unregisterReceiver(this.tetheringReceiver);
    this.tetheringReceiver = null;
    super.stopProtect();
  }
}
