package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.dalvilia.common.util.LogMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Screen capture protection: while it runs, screenshots saved to the screenshot folders, or
 * reported by the media scanner, are deleted. It owns the FolderMonitor that watches the folders
 * and the MediaScanReceiver.
 */
final class ProtectManager extends TMCMModule {
    private static final String[] CAPTURE_NAMES = {"screenshot", "screencapture", "screen_capture", "screenrecord"};
    private static final String[] PLAIN_TYPES = {".png", ".jpg", ".jpeg", ".gif", ".webp", ".mp4"};

    private FolderMonitor folderMonitor = null;
    private MediaScanReceiver mediaScanReceiver = null;
    private final IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

    ProtectManager(Context context, TMCMCore core, ModuleConfig config, boolean logSendFlag) {
        super(TMCMCore.PROTECT_CAPTURE, context, core, config, logSendFlag);
        scanFilter.addDataScheme("file");
    }

    boolean isEnable() {
        return started;
    }

    /** A file whose name (or path) names a screen capture. */
    boolean isProtectedFile(String name) {
        String lower = new File(name).getName().toLowerCase(Locale.ROOT);
        for (String capture : CAPTURE_NAMES) {
            if (lower.contains(capture)) {
                return true;
            }
        }
        return false;
    }

    /** A screen capture stored in a form other than a plain image or video. */
    boolean isEncryptedFile(String path) {
        if (!isProtectedFile(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String type : PLAIN_TYPES) {
            if (lower.endsWith(type)) {
                return false;
            }
        }
        return true;
    }

    void onProtectedFileRemoved() {
        status = true;
        noticeProtect();
    }

    /** Deletes a capture that is still there, counts it once it is gone and logs the event. */
    void processProtectedFile(String path) {
        File file = new File(path);
        if (!file.exists() || file.delete()) {
            LogMsg.w("capture removed " + path);
            onProtectedFileRemoved();
        }
        if (isLogSendFlag) {
            core.putEventLog("A001");
        }
    }

    void handleScannedFile(String path) {
        processProtectedFile(path);
    }

    @Override
    protected void startProtect() {
        super.startProtect();
        if (folderMonitor == null) {
            ArrayList<String> folders = new ArrayList<>();
            folders.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").getPath());
            folders.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots").getPath());
            long startTime = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()));
            folderMonitor = new FolderMonitor(this, folders, startTime);
            mediaScanReceiver = new MediaScanReceiver(this);
            context.registerReceiver(mediaScanReceiver, scanFilter);
        }
    }

    @Override
    protected void stopProtect() {
        if (folderMonitor != null) {
            folderMonitor.stopObservers();
            context.unregisterReceiver(mediaScanReceiver);
        }
        folderMonitor = null;
        mediaScanReceiver = null;
        super.stopProtect();
    }
}
