package com.netease.nrtc.video.core;

/** Width, height and frame rate of a video stream. */
public class VideoFormat {
    public int width;
    public int height;
    public int frameRate;

    public VideoFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public boolean isValid() {
        // A zero or negative field makes the format invalid; the constructor itself checks
        // nothing.
        return width > 0 && height > 0 && frameRate > 0;
    }
}
