package com.mirarel.qimopei.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Splash countdown: counts milliseconds down and shows what is left as whole seconds.
 * At 0 it stops and calls {@link OnTimerDownListener#onTimerDown()} once, on the UI thread.
 */
public class CountdownView extends TextView {

    public interface OnTimerDownListener {
        void onTimerDown();
    }

    private static final long TICK = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimerDownListener listener;
    private long times;
    private long lastTick;
    private boolean running;

    /**
     * Subtracts the real elapsed uptime, not TICK, so a late tick does not slow the countdown.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            times = Math.max(0, times - (now - lastTick));
            lastTick = now;
            showTimes();
            if (times > 0) {
                // Never waits past the end: with 40 ms left the next tick comes after 40 ms, not
                // 100.
                handler.postDelayed(this, Math.min(TICK, times));
            } else {
                // Cleared before the listener runs, so the listener can start a new countdown.
                running = false;
                if (listener != null) {
                    listener.onTimerDown();
                }
            }
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimerDownListener(OnTimerDownListener listener) {
        this.listener = listener;
    }

    /** Sets the remaining time; while running, counting goes on from the new value (0 ends it at the next tick). */
    public void setTimes(long ms) {
        // Negative values count as 0.
        times = Math.max(0, ms);
        lastTick = SystemClock.uptimeMillis();
        showTimes();
    }

    public long getTimes() {
        return times;
    }

    public void startCountdown() {
        // Guards against posting a second tick loop, which would count twice as fast.
        if (running) {
            return;
        }
        running = true;
        lastTick = SystemClock.uptimeMillis();
        showTimes();
        // With 0 left the tick runs at once and calls the listener.
        handler.postDelayed(tick, Math.min(TICK, times));
    }

    private void showTimes() {
        // Rounds up to whole seconds: 1500 ms shows "2", 1 ms shows "1", 0 shows "0".
        setText(String.valueOf((times + 999) / 1000));
    }
}
