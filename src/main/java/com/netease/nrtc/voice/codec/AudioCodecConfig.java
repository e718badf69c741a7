package com.netease.nrtc.voice.codec;

/** Audio encoder settings: codec id, sample rate (Hz) and bitrate (kbps). */
public class AudioCodecConfig {
    public int codec;
    public int sampleRate;
    public int bitrate;
}
