package com.netease.nrtc.video.core;

/** Screen size as a resolution level, told to the server at login. */
public class ScreenResolution {
    /** Highest resolution level that fits on a screen of this size. */
    public static int fromSize(int width, int height) {
        // For example, 1080x1920 gives level 6; orientation does not matter.
        return VideoResolution.fit(width, height);
    }
}
