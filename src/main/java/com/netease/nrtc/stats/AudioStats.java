/*
 * Local audio encoder and capture figures are kept in an object reused through a pool of up to 8
 * idle instances. obtain hands out a pooled object or a new one, the setters fill bitrate and
 * sample rate, and recycle clears all five fields before pooling the object again.
 */
package com.netease.nrtc.stats;

import java.util.ArrayDeque;

/** Pooled local audio statistics (encoder, capture, levels). */
public class AudioStats {
    private static final ArrayDeque<AudioStats> POOL = new ArrayDeque<>();

    private int encodeBitrate;
    private int encodeFrameRate;
    private int captureSampleRate;
    private int captureLevel;
    private int playoutLevel;

    public static AudioStats obtain() {
        synchronized (POOL) {
            AudioStats stats = POOL.poll();
            return stats != null ? stats : new AudioStats();
        }
    }

    public void recycle() {
        // Clearing before pooling makes the next obtain start from zeros rather than from the
        // previous snapshot's values.
        encodeBitrate = encodeFrameRate = captureSampleRate = captureLevel = playoutLevel = 0;
        synchronized (POOL) {
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }

    public int getEncodeBitrate() {
        return encodeBitrate;
    }

    public void setEncodeBitrate(int bitrate) {
        encodeBitrate = bitrate;
    }

    public int getEncodeFrameRate() {
        return encodeFrameRate;
    }

    public int getCaptureSampleRate() {
        return captureSampleRate;
    }

    public void setCaptureSampleRate(int sampleRate) {
        captureSampleRate = sampleRate;
    }

    public int getCaptureLevel() {
        return captureLevel;
    }

    public int getPlayoutLevel() {
        return playoutLevel;
    }
}
