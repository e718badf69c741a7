// Stand-in for an audio frame in native memory: a Java buffer of 16-bit PCM.
package com.netease.nrtc.voice.frame;

public class WrappedNativeAudioFrame {
    public final byte[] data;
    public final int samples;
    public final int sampleRate;
    public final int channels;

    public WrappedNativeAudioFrame(byte[] data, int samples, int sampleRate, int channels) {
        this.data = data;
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
