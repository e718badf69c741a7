package com.netease.nrtc.stats;

/** Audio/video sync statistics of one user. */
public class AVSyncStat {
    /**
     * Not pooled: every call makes a new instance, and there is nothing to recycle.
     */
    public static AVSyncStat obtain() {
        return new AVSyncStat();
    }
}
