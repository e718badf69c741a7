package com.netease.nrtc.sdk.video;

/** Video source supplied by the application in place of the camera. */
public interface IVideoCapturer {
}
