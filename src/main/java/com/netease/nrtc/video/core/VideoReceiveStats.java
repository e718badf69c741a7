package com.netease.nrtc.video.core;

/** Video receive statistics of one remote user. */
public class VideoReceiveStats {
    /**
     * Fields start at 0, so stuckCount reads 0, not -1, until it is set.
     */
    public int width;
    public int height;
    public int frameRate;
    /** -1 when the user's video is not subscribed. */
    public int stuckCount;
}
