package com.netease.nrtc.engine.rawapi;

/** How the live stream composes the users' videos. */
public class RtcLiveCompositingLayout {
    /** Layout mode, 0-based. */
    public int mode;
    public String extraInfo;
}
