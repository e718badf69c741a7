// Stand-in for an audio frame in native memory: a Java buffer of 16-bit PCM.
package com.netease.nrtc.voice.frame;

public class WrappedNativeAudioFrame {
    public final byte[] data;

    public WrappedNativeAudioFrame(byte[] data) {
        this.data = data;
    }
}
