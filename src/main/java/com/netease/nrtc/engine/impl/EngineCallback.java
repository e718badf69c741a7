package com.netease.nrtc.engine.impl;

/**
 * Requests from the voice and video engines back to the RTC engine (transport side).
 */
public interface EngineCallback {
    boolean addAudioReceiver(long uid);

    void resetRemoteStream(long uid);

    void requestRemoteKeyFrame(long uid);
}
