package com.netease.nrtc.stats;

import java.util.ArrayDeque;

/** Pooled audio receive info of one user. */
public class AudioRxInfo {
    private static final ArrayDeque<AudioRxInfo> POOL = new ArrayDeque<>();

    private long stuckTimeInterval;

    public static AudioRxInfo obtain() {
        synchronized (POOL) {
            AudioRxInfo info = POOL.poll();
            return info != null ? info : new AudioRxInfo();
        }
    }

    public void recycle() {
        stuckTimeInterval = 0L;
        synchronized (POOL) {
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }

    /** -1 when the audio is not subscribed. */
    public void setStuckTimeInterval(long interval) {
        stuckTimeInterval = interval;
    }
}
