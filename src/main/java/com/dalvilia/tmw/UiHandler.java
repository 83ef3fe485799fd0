package com.dalvilia.tmw;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the watermark's updates on the main thread: message 1, the time thread's tick, rebuilds
 * the shown text so that its date and time stay current.
 */
class UiHandler extends Handler {
    private final TMWCore core;

    UiHandler(TMWCore core) {
        super(Looper.getMainLooper());
        this.core = core;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && core.service != null) {
            core.service.setText(core.buildText(core.text, core.showEmail, core.showIpAddress,
                    core.showDate, core.showMacAddress, core.dateFormat));
        }
    }
}
