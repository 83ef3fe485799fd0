package com.dalvilia.mcm.module;

import android.content.Context;
import android.os.Build;

import com.dalvilia.common.util.LogMsg;

/**
 * The base of the protection modules. status is true while the module detects what it guards
 * against; each change is told to the core through noticeProtect().
 */
public abstract class TMCMModule {
    final int id;
    protected final Context context;
    protected final TMCMCore core;
    protected final ModuleConfig config;
    protected final boolean isLogSendFlag;
    protected final int sdkVersion = Build.VERSION.SDK_INT;
    protected boolean status = false;
    boolean started = false;

    protected TMCMModule(int id, Context context, TMCMCore core, ModuleConfig config, boolean logSendFlag) {
        this.id = id;
        this.context = context;
        this.core = core;
        this.config = config;
        this.isLogSendFlag = logSendFlag;
    }

    protected void startProtect() {
        LogMsg.d("startProtect " + id);
        started = true;
    }

    protected void stopProtect() {
        LogMsg.d("stopProtect " + id);
        started = false;
        status = false;
    }

    protected final void noticeProtect() {
        core.noticeProtect(this);
    }
}
