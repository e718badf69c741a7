/*
 * Video jitter, decode and render delay, freeze time and stuck count of one remote user are kept
 * in a pooled object. obtain reuses one of up to 8 idle instances; recycle zeroes the fields and
 * returns the object, so a recycled object must not be read again.
 */
package com.netease.nrtc.stats;

import java.util.ArrayDeque;

/** Pooled video jitter statistics of one remote user. */
public class VideoJitterStats {
    private static final ArrayDeque<VideoJitterStats> POOL = new ArrayDeque<>();

    private long jitter;
    private int decodeDelay;
    private int renderDelay;
    private long freezeTime;
    private long videoStuckTimes;

    public static VideoJitterStats obtain() {
        synchronized (POOL) {
            VideoJitterStats stats = POOL.poll();
            return stats != null ? stats : new VideoJitterStats();
        }
    }

    public void recycle() {
        jitter = freezeTime = videoStuckTimes = 0L;
        decodeDelay = renderDelay = 0;
        synchronized (POOL) {
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }

    /** -1 when the user's video is not subscribed. */
    public void setVideoStuckTimes(long times) {
        // A -1 stored here stays until recycle resets it to 0.
        videoStuckTimes = times;
    }

    public long getJitter() {
        return jitter;
    }

    public int getDecodeDelay() {
        return decodeDelay;
    }

    public int getRenderDelay() {
        return renderDelay;
    }

    public long getFreezeTime() {
        return freezeTime;
    }
}
