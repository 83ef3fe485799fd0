/*
 * Stand-in for NPAW Youbora lib6's player adapter (not served by any registry here). It keeps the
 * view's state (started, joined, paused, buffering) as the fire* calls move it, and logs each
 * event with what the adapter reports; it sends nothing anywhere.
 */
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.YouboraLog;

public class PlayerAdapter<T> {
    private T player;
    private boolean started;
    private boolean joined;
    private boolean paused;
    private boolean buffering;

    public PlayerAdapter(T player) {
        this.player = player;
    }

    public T getPlayer() {
        return player;
    }

    /**
     * This stub always returns a fixed "6", whereas the library returns its own full version
     * string.
     */
    public String getVersion() {
        return "6";
    }

    public String getPlayerName() {
        return null;
    }

    public String getPlayerVersion() {
        return null;
    }

    public Long getBitrate() {
        return null;
    }

    public String getVideoCodec() {
        return null;
    }

    public Double getDuration() {
        return null;
    }

    public Double getPlayhead() {
        return null;
    }

    public String getRendition() {
        return null;
    }

    public void registerListeners() {
    }

    public void unregisterListeners() {
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void fireStart() {
        if (!started) {
            started = true;
            log("start");
        }
    }

    public void fireJoin() {
        if (started && !joined) {
            joined = true;
            log("join");
        }
    }

    public void firePause() {
        if (joined && !paused) {
            paused = true;
            log("pause");
        }
    }

    public void fireResume() {
        if (joined && paused) {
            paused = false;
            log("resume");
        }
    }

    public void fireBufferBegin() {
        if (joined && !buffering) {
            buffering = true;
            log("bufferBegin");
        }
    }

    public void fireBufferEnd() {
        if (joined && buffering) {
            buffering = false;
            log("bufferEnd");
        }
    }

    public void fireStop() {
        if (started) {
            started = joined = paused = buffering = false;
            log("stop");
        }
    }

    public void fireFatalError(String code, String message) {
        log("error " + code + " " + message);
        fireStop();
    }

    private void log(String event) {
        YouboraLog.debug(event + " [" + getPlayerName() + " " + getVersion() + "] playhead " + getPlayhead()
                + " duration " + getDuration() + " rendition " + getRendition() + " codec " + getVideoCodec());
    }
}
