package com.dalvilia.tmas;

import android.os.Handler;
import android.os.Looper;

/**
 * The agent's handler on the given looper, holding the agent it works for.
 */
class TMASHandler extends Handler {
    private final TMASCore core;

    TMASHandler(TMASCore core, Looper looper) {
        super(looper);
        this.core = core;
    }
}
