package com.dalvilia.mcm.module;

import android.content.Context;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and holds the protection modules, learns of each module's state change and of each
 * event it logs, and tells what is detected: a module is a detection while its status is true.
 */
public class TMCMCore {
    /** Sends an event log to the server; 0 on success. */
    public interface EventSender {
        int putEventLog(String eventId);
    }

    static final int PROTECT_CAPTURE = 30;

    final List<TMCMModule> modules = new ArrayList<>();
    private final ModuleConfig config;
    private final EventSender sender;

    public TMCMCore(Context context, ModuleConfig config, EventSender sender) {
        this.config = config;
        this.sender = sender;
        boolean logSend = sender != null;
        modules.add(new UsbModule(context, this, config, logSend));
        modules.add(new TetheringModule(context, this, config, logSend));
        modules.add(new WifiModule(context, this, config, logSend));
        modules.add(new SmsModule(context, this, config, logSend));
        modules.add(new ProtectManager(context, this, config, logSend));
    }

    public void startProtect() {
        for (TMCMModule module : modules) {
            if (!module.started) {
                module.startProtect();
            }
        }
    }

    public void stopProtect() {
        for (TMCMModule module : modules) {
            if (module.started) {
                module.stopProtect();
            }
        }
    }

    /** Logs the event, and sends it where a sender is set and the log policy allows it. */
    public int putEventLog(String eventId) {
        LogMsg.w("event " + eventId);
        if (sender != null && config.isLogSend(eventId)) {
            return sender.putEventLog(eventId);
        }
        return 0;
    }

    final void noticeProtect(TMCMModule module) {
        LogMsg.w("noticeProtect module " + module.id + " status " + module.status);
    }

    /** The ids of the modules that detect now, in the order the core made them. */
    public List<Integer> getDetected() {
        List<Integer> result = new ArrayList<>();
        for (TMCMModule module : modules) {
            if (module.status) {
                result.add(module.id);
            }
        }
        return result;
    }
}
