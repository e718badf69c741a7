/*
 * An immutable progress value that pairs the current mixing position with the total duration, both
 * in milliseconds, as passed to onAudioMixingProgressUpdated.
 */
package com.netease.nrtc.voice;

/** Progress of the running audio mixing. */
public class AudioMixing {
    private final long currentMs;
    private final long durationMs;

    public AudioMixing(long currentMs, long durationMs) {
        this.currentMs = currentMs;
        this.durationMs = durationMs;
    }

    public long getCurrentMs() {
        return currentMs;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
