package com.netease.nrtc.stats;

/** Audio receive info of one user. */
public class AudioRxInfo {
    private long stuckTimeInterval;

    /**
     * Not pooled: every call returns a new instance.
     */
    public static AudioRxInfo obtain() {
        return new AudioRxInfo();
    }

    /** -1 when the audio is not subscribed. */
    public void setStuckTimeInterval(long interval) {
        stuckTimeInterval = interval;
    }
}
