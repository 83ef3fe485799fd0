package com.dalvilia.mcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetector;
import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.module.ModuleConfig;
import com.dalvilia.mcm.module.TMCMCore;
import com.dalvilia.tmas.TMASCore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private Context context;
    private boolean tmasInputFlag;
    private String logoImagePath;
    /** The agent's protections by the names it gives (the agent hides them); nothing maps them here. */
    private final Map<String, Boolean> namedProtects = new HashMap<>();

    /** The agent whose putEventLog sends the modules' event logs; set before initProtect. */
    public void setTMASCore(TMASCore tmas) {
        sender = tmas::putEventLog;
    }

    public void setTMASInputFlag(boolean flag) {
        tmasInputFlag = flag;
    }

    public boolean isTMASInputFlag() {
        return tmasInputFlag;
    }

    public void setLogPolicy(Map<String, Boolean> logPolicy) {
        config.setLogPolicy(logPolicy);
    }

    /** Whether protection goes on while the app is paused. */
    public void setBackGround(boolean background) {
        config.setBackground(background);
    }

    public void setProtect(String name, boolean on) {
        namedProtects.put(name, on);
    }

    public void setLogoImagePath(String path) {
        logoImagePath = path;
    }

    /** The device's Android ID for mode 0; "" for other modes. */
    public String getUniqueKey(int mode) {
        if (mode != 0 || context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Creates the core and its modules; 1 on success, -100 without a context. */
    public int initProtect(Context context) {
        if (context == null) {
            return -100;
        }
        this.context = context;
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
     * A rooting or emulator detection is also broadcast to the player as message 100 + type.
     */
    public int checkStatus() {
        return checkProtect();
    }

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
        if ((result == PROTECT_ROOTING || result == PROTECT_EMULATOR) && context != null) {
            context.sendBroadcast(new Intent("com.dalvilia.mcm.receiver").putExtra("dalvilia.mcm.message", 100 + result));
        }
        return result;
    }

    /** Stops the modules; resume starts them again. */
    public void stop() {
        if (core != null) {
            core.stopProtect();
        }
    }

    /** Stops the modules unless protection goes on in the background. */
    public void pause() {
        if (!config.isBackground()) {
            stop();
        }
    }

    public void resume(Context context) {
        if (core != null) {
            core.startProtect();
        }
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
