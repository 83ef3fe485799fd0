package com.dalvilia.mcm.module;

import java.util.HashMap;
import java.util.Map;

/**
 * What the caller set for the modules: whether protection goes on in the background, and which
 * event logs are sent (event id to flag, from the agent's log policy).
 */
public class ModuleConfig {
    boolean background;
    final Map<String, Boolean> logPolicy = new HashMap<>();

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isBackground() {
        return background;
    }

    public void setLogPolicy(Map<String, Boolean> policy) {
        logPolicy.putAll(policy);
    }

    /** An event is sent unless the log policy turns it off. */
    boolean isLogSend(String eventId) {
        Boolean send = logPolicy.get(eventId);
        return send == null || send;
    }
}
