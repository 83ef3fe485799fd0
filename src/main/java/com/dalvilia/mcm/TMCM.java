package com.dalvilia.mcm;

import android.content.Context;

import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetector;
import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.module.ModuleConfig;
import com.dalvilia.mcm.module.TMCMCore;

import java.io.File;
import java.util.List;

/**
 * The device protection monitor that a player or the capture-protection agent starts: it creates
 * the core and its modules (USB/HDMI, tethering, Wi-Fi, SMS, screen capture), starts and stops
 * their protection, and runs the rooting and emulator checks that the caller turns on.
 */
public class TMCM {
    public static final int PROTECT_ROOTING = 1;
    public static final int PROTECT_EMULATOR = 2;

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    private final ModuleConfig config = new ModuleConfig();
    private TMCMCore core;
    private TMCMCore.EventSender sender;
    private boolean rootingCheck;
    private boolean emulatorCheck;

    /** Creates the core and its modules; 1 on success, -100 without a context. */
    public int initProtect(Context context) {
        if (context == null) {
            return -100;
        }
        core = new TMCMCore(context, config, sender);
        return 1;
    }

    /** Turns on the rooting (1) or emulator (2) check. */
    public void setProtect(int type) {
        if (type == PROTECT_ROOTING) {
            rootingCheck = true;
        } else if (type == PROTECT_EMULATOR) {
            emulatorCheck = true;
        }
    }

    public void start(Context context) {
        core.startProtect();
    }

    /**
     * Runs the checks turned on and reads the modules: returns the first detection, the check's
     * type (1 rooting, 2 emulator) or the detecting module's id, or 0 where nothing is detected.
     */
    public int checkProtect() {
        int result = 0;
        if (rootingCheck && isRooted()) {
            result = PROTECT_ROOTING;
        } else if (emulatorCheck && new EmulatorDetector().isEmulator()) {
            result = PROTECT_EMULATOR;
        } else if (core != null) {
            List<Integer> detected = core.getDetected();
            result = detected.isEmpty() ? 0 : detected.get(0);
        }
        if (result != 0) {
            LogMsg.w("protect detected " + result);
        }
        return result;
    }

    public void finalProtect() {
        if (core != null) {
            core.stopProtect();
            core = null;
        }
    }

    private static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
