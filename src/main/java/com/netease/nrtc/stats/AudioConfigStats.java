/*
 * Holds the echo cancellation and noise suppression settings as read-only values in reusable
 * objects. obtain takes an instance from a shared pool or makes a new one; recycle zeroes every
 * field and returns the object to the pool.
 */
package com.netease.nrtc.stats;

import java.util.ArrayDeque;

/** Pooled snapshot of the audio processing (AEC, NS) configuration. */
public class AudioConfigStats {
    /**
     * Shared by all instances; ArrayDeque does no locking of its own, so it is only touched inside
     * synchronized (POOL).
     */
    private static final ArrayDeque<AudioConfigStats> POOL = new ArrayDeque<>();

    private int aecDelay;
    private int aecNonlinear;
    private int aecType;
    private int aecCompressLevel;
    private int nsType;
    private int nsLevel;

    public static AudioConfigStats obtain() {
        synchronized (POOL) {
            AudioConfigStats stats = POOL.poll();
            return stats != null ? stats : new AudioConfigStats();
        }
    }

    public void recycle() {
        aecDelay = aecNonlinear = aecType = aecCompressLevel = nsType = nsLevel = 0;
        synchronized (POOL) {
            // With 8 idle objects already pooled, this instance is dropped, so a caller must stop
            // using it after recycle either way.
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }

    public int getAecDelay() {
        return aecDelay;
    }

    public int getAecNonlinear() {
        return aecNonlinear;
    }

    public int getAecType() {
        return aecType;
    }

    public int getAecCompressLevel() {
        return aecCompressLevel;
    }

    public int getNsType() {
        return nsType;
    }

    public int getNsLevel() {
        return nsLevel;
    }
}
