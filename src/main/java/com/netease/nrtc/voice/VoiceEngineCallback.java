/*
 * Implemented by the RTC engine to receive voice engine events for mixing, effects, devices and
 * speaker volume, and to move audio both ways: sendAudioFrame passes frames out for a user, and
 * receiveAudioFrame asks for a frame of a given type for a user.
 */
package com.netease.nrtc.voice;

import com.netease.nrtc.sdk.audio.AudioFrame;
import com.netease.nrtc.voice.frame.WrappedNativeAudioFrame;

/**
 * Voice engine (and effect loader) events and audio transport towards the RTC engine.
 */
public interface VoiceEngineCallback {
    void onAudioMixingEvent(int event);

    void onAudioMixingProgressUpdated(AudioMixing mixing);

    void onAudioEffectPreload(int id, int result);

    void onAudioEffectPlayEvent(int id, int event);

    int sendAudioFrame(long uid, WrappedNativeAudioFrame frame);

    WrappedNativeAudioFrame receiveAudioFrame(long uid, int frameType);

    void onAudioDeviceEvent(int event, String msg);

    boolean onAudioFrameFilter(AudioFrame frame);

    void onReportSpeaker(int count, long[] uids, int[] volumes, int totalVolume);
}
