package com.netease.nrtc.video.core;

/** Resolution levels, ascending from 1 (176x144) to 6 (1280x720); width is the long side. */
public class VideoResolution {
    private static final int[][] SIZES = {{176, 144}, {352, 288}, {480, 360}, {640, 480}, {960, 540}, {1280, 720}};
    static final int MAX_LEVEL = SIZES.length;

    /** Format of a resolution level (out-of-range levels are clamped) at the default 15 fps. */
    public static VideoFormat getFormat(int resolution) {
        // Level 0 or below gives 176x144, above 6 gives 1280x720. For example, level 4 is 640x480
        // at 15 fps.
        int[] size = SIZES[Math.max(1, Math.min(resolution, MAX_LEVEL)) - 1];
        return new VideoFormat(size[0], size[1], 15);
    }

    /** Highest level that fits in the given size, 1 when none does. */
    static int fit(int width, int height) {
        int level = 1;
        // The long side is checked against width and the short side against height. For example,
        // 500x400 gives level 3 (480x360) because 640 exceeds 500.
        while (level < MAX_LEVEL && SIZES[level][0] <= Math.max(width, height)
                && SIZES[level][1] <= Math.min(width, height)) {
            level++;
        }
        return level;
    }
}
