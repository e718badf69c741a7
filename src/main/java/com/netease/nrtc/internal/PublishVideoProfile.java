/*
 * Immutable width, height and frame-rate triple fixed at construction. Values are stored without
 * checks, so zero or negative sizes pass through unchanged.
 */
package com.netease.nrtc.internal;

/** Video format asked for when publishing. */
public class PublishVideoProfile {
    private final int width;
    private final int height;
    private final int frameRate;

    public PublishVideoProfile(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
