package com.netease.nrtc.sdk.common.statistics;

/** Statistics of the session, reported while in a channel and once on leaving. */
public class SessionStats {
    /** 0 running, 1 final (channel left), 2 other report. */
    public int sessionState;
    /**
     * A fresh instance has sessionState 0, which means running.
     */
    public long txVideoEncodedBitrate;
}
