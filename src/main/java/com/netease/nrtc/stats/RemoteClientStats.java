/*
 * Audio receive figures for one remote user (bitrate, packets, jitter, loss, delay, buffer, stuck
 * and concealment counts) are held in a pooled, reusable object. obtain polls a shared pool of at
 * most 8 idle objects or allocates a new one; recycle zeroes each number, nulls the reorder
 * distribution and pools the object. No setters appear here, so the values are read only through
 * the getters.
 */
package com.netease.nrtc.stats;

import java.util.ArrayDeque;

/** Pooled audio receive statistics of one remote user. */
public class RemoteClientStats {
    /**
     * Every read and write of the deque happens inside synchronized (POOL), since ArrayDeque has
     * no locking of its own.
     */
    private static final ArrayDeque<RemoteClientStats> POOL = new ArrayDeque<>();

    private int rxAudioBitrate;
    private long rxAudioPackets;
    private int[] networkReorderDistribution;
    private int audioJitter;
    private int audioLossRate;
    private int audioDelay;
    private long audioBufferSize;
    private int audioStuckCount;
    private int audioPlayCount;
    private int audioDecodeCount;
    private int audioLevel;
    private int audioEnergy;
    private int audioConcealed;
    private int audioExpand;
    private int audioLossCount;
    private int audioRecoverCount;

    public static RemoteClientStats obtain() {
        synchronized (POOL) {
            RemoteClientStats stats = POOL.poll();
            return stats != null ? stats : new RemoteClientStats();
        }
    }

    public void recycle() {
        rxAudioBitrate = audioJitter = audioLossRate = audioDelay = audioStuckCount = audioPlayCount =
                audioDecodeCount = audioLevel = audioEnergy = audioConcealed = audioExpand = audioLossCount =
                audioRecoverCount = 0;
        rxAudioPackets = audioBufferSize = 0L;
        // The reorder distribution is an array, so it is reset to null, and
        // getNetworkReorderDistribution can return null on a fresh or recycled object.
        networkReorderDistribution = null;
        synchronized (POOL) {
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }

    public int getRxAudioBitrate() {
        return rxAudioBitrate;
    }

    public long getRxAudioPackets() {
        return rxAudioPackets;
    }

    /**
     * Hands back the held array itself, so a caller that edits it changes this object.
     */
    public int[] getNetworkReorderDistribution() {
        return networkReorderDistribution;
    }

    public int getAudioJitter() {
        return audioJitter;
    }

    public int getAudioLossRate() {
        return audioLossRate;
    }

    public int getAudioDelay() {
        return audioDelay;
    }

    public long getAudioBufferSize() {
        return audioBufferSize;
    }

    public int getAudioStuckCount() {
        return audioStuckCount;
    }

    public int getAudioPlayCount() {
        return audioPlayCount;
    }

    public int getAudioDecodeCount() {
        return audioDecodeCount;
    }

    public int getAudioLevel() {
        return audioLevel;
    }

    public int getAudioEnergy() {
        return audioEnergy;
    }

    public int getAudioConcealed() {
        return audioConcealed;
    }

    public int getAudioExpand() {
        return audioExpand;
    }

    public int getAudioLossCount() {
        return audioLossCount;
    }

    public int getAudioRecoverCount() {
        return audioRecoverCount;
    }
}
