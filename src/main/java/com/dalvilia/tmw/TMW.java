package com.dalvilia.tmw;

import android.content.Context;

/**
 * The watermark as the agent drives it: TMWCore with one setPolicy for each kind of value, and
 * pause/resume, which hide and show the watermark as the app's activity does.
 */
public class TMW extends TMWCore {
    public TMW(Context context) {
        super(context);
    }

    public int setPolicy(int policy, int value) {
        return setPolicy(policy, false, value, null);
    }

    public int setPolicy(int policy, boolean state) {
        return setPolicy(policy, state, 0, null);
    }

    public int setPolicy(int policy, String value) {
        return setPolicy(policy, false, 0, value);
    }

    public void pause() {
        notifyActivityStatus(2);
    }

    public void resume() {
        notifyActivityStatus(1);
    }
}
