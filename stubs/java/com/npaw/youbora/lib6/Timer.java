/* Stand-in for NPAW Youbora lib6's timer (not served by any registry here): it calls its listener every interval on the main looper while started. */
package com.npaw.youbora.lib6;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Timer {
    public interface TimerEventListener {
        void onTimerEvent(long delta);
    }

    private final TimerEventListener listener;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastTick;
            lastTick = now;
            listener.onTimerEvent(delta);
            if (running) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public Timer(TimerEventListener listener, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    public void start() {
        if (!running) {
            running = true;
            lastTick = SystemClock.elapsedRealtime();
            handler.postDelayed(tick, intervalMs);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
