package com.netease.nrtc.voice.device;

/** Default sample rates (Hz) the audio device opens capture and playback with. */
public class AudioDeviceParameters {
    private static volatile int captureSampleRate = 16000;
    private static volatile int playbackSampleRate = 16000;

    public static void setCaptureSampleRate(int sampleRate) {
        captureSampleRate = sampleRate;
    }

    public static int getCaptureSampleRate() {
        return captureSampleRate;
    }

    public static void setPlaybackSampleRate(int sampleRate) {
        playbackSampleRate = sampleRate;
    }

    public static int getPlaybackSampleRate() {
        return playbackSampleRate;
    }
}
