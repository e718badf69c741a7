package com.netease.nrtc.stats;

import java.util.ArrayDeque;

/**
 * Pooled audio/video sync statistics of one user: take one with {@link #obtain()}, give it back with
 * {@link #recycle()}.
 */
public class AVSyncStat {
    private static final ArrayDeque<AVSyncStat> POOL = new ArrayDeque<>();

    public static AVSyncStat obtain() {
        synchronized (POOL) {
            AVSyncStat stat = POOL.poll();
            return stat != null ? stat : new AVSyncStat();
        }
    }

    public void recycle() {
        synchronized (POOL) {
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }
}
