/*
 * Passes file paths from media-scanner scan-file broadcasts to the ProtectManager's
 * handleScannedFile, but only while the manager is enabled and only when it judges the path
 * protected.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;

final class MediaScanReceiver extends BroadcastReceiver {
    private ProtectManager owner;

    MediaScanReceiver(ProtectManager s) {
        owner = s;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // While the manager is disabled, every broadcast is dropped before the intent is read.
        if(!owner.isEnable())
            return;

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
            String filePath = intent.getData().getPath();    // 파일경로
            LogMsg.d("** MEDIA Action -> " + filePath);
            if(owner.isProtectedFile(filePath))
                owner.handleScannedFile(filePath);
        }

    }
}
