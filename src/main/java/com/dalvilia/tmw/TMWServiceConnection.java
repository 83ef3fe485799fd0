/*
 * Handles the binding callbacks of TMWService for one watermark core. On connect it copies the
 * core's current values into the service before showing it, and only then records the service on
 * the core; on disconnect it clears that record.
 */
package com.dalvilia.tmw;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Joins the bound TMWService to its core: once connected, the service gets every value the core
 * holds and shows the watermark; the core then hands each change on to it.
 */
class TMWServiceConnection implements ServiceConnection {
    private final TMWCore core;

    TMWServiceConnection(TMWCore core) {
        this.core = core;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only when the binder is TMWService's own LocalBinder, that is, when the
        // service runs in this process.
        TMWService service = ((TMWService.LocalBinder) binder).getService();
        service.setAlpha(core.alpha);
        service.setTextSpacing(core.textSpacing);
        service.setTextSize(core.textSize);
        service.setTextColor(core.textColor);
        service.setTextBorder(core.textBorder);
        service.setRepetitionMode(core.repetitionMode);
        service.setTextAngle(core.textAngle);
        service.setImageAngle(core.imageAngle);
        service.setTextPosition(core.textColumn, core.textRow);
        service.setImagePosition(core.imageColumn, core.imageRow);
        service.setTextVisibility(core.textVisible);
        service.setImageVisibility(core.imageVisible);
        service.setImageUri(core.imageUri);
        service.setText(core.buildText(core.text, core.showEmail, core.showIpAddress,
                core.showDate, core.showMacAddress, core.dateFormat));
        service.showWatermark();
        // Set after the values are pushed, so UiHandler, which skips while core.service is null,
        // never updates a half-set service.
        core.service = service;
        core.serviceRunning = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        core.service = null;
        core.serviceRunning = false;
    }
}
