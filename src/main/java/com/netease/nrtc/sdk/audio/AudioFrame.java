package com.netease.nrtc.sdk.audio;

/** Raw PCM frame handed to the application's audio filter. */
public class AudioFrame {
}
