package com.netease.nrtc.sdk.common;

/** Raw video frame handed to the application's frame filter. */
public class VideoFrame {
}
