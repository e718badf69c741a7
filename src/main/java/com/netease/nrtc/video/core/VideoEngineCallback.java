/*
 * Implemented by the RTC engine to receive the video engine's events, most of them keyed by user
 * id: first frames, frame rate, resolution changes, snapshots, capturer start and stop, and codec
 * changes. It also receives the encoded frames to send and is called as a filter hook for each
 * frame.
 */
package com.netease.nrtc.video.core;

import com.netease.nrtc.sdk.common.VideoFrame;

/**
 * Video engine events and encoded output towards the RTC engine.
 */
public interface VideoEngineCallback {
    void onFirstFrameRendered(long uid);

    void onFirstVideoFrameAvailable(long uid);

    void onVideoFpsReported(long uid, int fps);

    void onVideoEncoded(byte[] data, int length, int type);

    void onVideoDeviceEvent(long uid, int event, String msg);

    void onFrameResolutionChanged(long uid, int width, int height, int rotation);

    void onSnapshot(long uid, boolean success, String file);

    void onVideoCapturerStarted(boolean success);

    void onVideoCapturerStopped();

    void onVideoSenderCodecChanged(int codec);

    boolean onVideoFrameFilter(VideoFrame frame, boolean hasTimeStamp);
}
