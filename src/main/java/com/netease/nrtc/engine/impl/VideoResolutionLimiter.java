package com.netease.nrtc.engine.impl;

/** Caps a video resolution level at a configured highest level (0 = no cap). */
public class VideoResolutionLimiter {
    private int limit;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int limit(int resolution) {
        // With a limit of 3, level 5 becomes 3 and level 2 stays 2. Any limit of 0 or below leaves
        // the level as it is.
        return limit > 0 ? Math.min(resolution, limit) : resolution;
    }
}
