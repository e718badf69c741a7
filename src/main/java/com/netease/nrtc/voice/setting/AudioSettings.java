package com.netease.nrtc.voice.setting;

import com.netease.nrtc.voice.codec.AudioCodecConfig;

/**
 * Audio settings of the process: codecs and the echo canceler (AEC), noise suppressor (NS) and gain control (AGC)
 * switches. Each effect is on by default, with the SDK's own processing before the platform's.
 */
public class AudioSettings {
    private static volatile boolean aecEnabled = true;
    private static volatile boolean aecSdkPriority = true;
    private static volatile boolean nsEnabled = true;
    private static volatile boolean nsSdkPriority = true;
    private static volatile boolean agcEnabled = true;
    private static volatile boolean agcSdkPriority = true;
    private static volatile int agcMode;
    private static volatile boolean farEndAgcEnabled;
    private static volatile int farEndAgcMode;

    /** Codec ids as decimal digits, most preferred first: 4 then 2 in a P2P call, only 4 in a meeting. */
    public static int getSupportedCodecs(boolean multiMode) {
        return multiMode ? 4 : 42;
    }

    /** The most preferred supported codec. */
    public static int getDefaultCodec(boolean multiMode) {
        return Character.getNumericValue(String.valueOf(getSupportedCodecs(multiMode)).charAt(0));
    }

    /**
     * Encoder settings for a codec. Bitrate 0 takes the default in kbps: 20, 48 for high quality, 64 for stereo in
     * high-quality (music) mode. High quality samples at 48 kHz, else 16 kHz. The last two switches are not part of
     * this config.
     */
    public static AudioCodecConfig createConfig(int codec, int bitrate, int channelCount, boolean highQuality,
            boolean highQualityMode, boolean option1, boolean option2) {
        AudioCodecConfig config = new AudioCodecConfig();
        config.codec = codec;
        config.sampleRate = highQuality ? 48000 : 16000;
        if (bitrate > 0) {
            config.bitrate = bitrate;
        } else {
            config.bitrate = !highQuality ? 20 : highQualityMode && channelCount > 1 ? 64 : 48;
        }
        return config;
    }

    public static boolean isAecEnabled() {
        return aecEnabled;
    }

    public static void setAecEnabled(boolean enabled) {
        aecEnabled = enabled;
    }

    public static boolean isAecSdkPriority() {
        return aecSdkPriority;
    }

    public static void setAecSdkPriority(boolean sdkPriority) {
        aecSdkPriority = sdkPriority;
    }

    public static boolean isNsEnabled() {
        return nsEnabled;
    }

    public static void setNsEnabled(boolean enabled) {
        nsEnabled = enabled;
    }

    public static boolean isNsSdkPriority() {
        return nsSdkPriority;
    }

    public static void setNsSdkPriority(boolean sdkPriority) {
        nsSdkPriority = sdkPriority;
    }

    public static boolean isAgcEnabled() {
        return agcEnabled;
    }

    public static void setAgcEnabled(boolean enabled) {
        agcEnabled = enabled;
    }

    public static boolean isAgcSdkPriority() {
        return agcSdkPriority;
    }

    public static void setAgcSdkPriority(boolean sdkPriority) {
        agcSdkPriority = sdkPriority;
    }

    public static void setAgcMode(int mode) {
        agcMode = mode;
    }

    public static void setFarEndAgcEnabled(boolean enabled) {
        farEndAgcEnabled = enabled;
    }

    public static void setFarEndAgcMode(int mode) {
        farEndAgcMode = mode;
    }
}
