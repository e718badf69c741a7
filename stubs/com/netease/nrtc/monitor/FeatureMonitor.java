// Stand-in for the feature-usage statistics upload: counts features in memory, uploads nothing.
package com.netease.nrtc.monitor;

import java.util.HashMap;
import java.util.Map;

public final class FeatureMonitor {
    public static final int AUDIO_MODE = 1;
    public static final int MODE_LIVE = 2;
    public static final int MODE_MEETING = 3;
    public static final int MODE_P2P = 4;
    public static final int MUTE_LOCAL_AUDIO = 5;
    public static final int MUTE_REMOTE_AUDIO = 6;
    public static final int EXTERNAL_AUDIO_DATA = 7;
    public static final int SEEK_AUDIO_MIXING = 8;
    public static final int AUDIO_MIXING_PLAYBACK_VOLUME = 9;
    public static final int AUDIO_MIXING_SEND_VOLUME = 10;
    public static final int CHANNEL_PROFILE = 11;
    public static final int SET_MIC_MUTE = 12;
    public static final int PLAY_CAPTURED_AUDIO_VOLUME = 13;
    public static final int SET_ROLE = 14;
    public static final int SPEAKERPHONE = 15;
    public static final int VIDEO_QUALITY_STRATEGY = 16;
    public static final int START_AV_RECORDING = 17;
    public static final int START_AUDIO_MIXING = 18;
    public static final int START_AUDIO_RECORDING = 19;
    public static final int PLAY_CAPTURED_AUDIO = 20;
    public static final int START_VIDEO_PREVIEW = 21;
    public static final int TAKE_SNAPSHOT = 22;
    public static final int VIDEO_ENCODER_MODE = 23;
    public static final int VIDEO_DECODER_MODE = 24;
    public static final int SERVER_AUDIO_RECORD = 25;
    public static final int SERVER_VIDEO_RECORD = 26;
    public static final int SERVER_RECORD_MODE = 27;
    public static final int VIDEO_QUALITY = 28;
    public static final int ROTATE_IN_RENDERING = 29;
    public static final int VIDEO_MAX_BITRATE = 30;
    public static final int ECHO_CANCELER = 31;
    public static final int NOISE_SUPPRESSOR = 32;
    public static final int AUTO_GAIN_CONTROL = 33;
    public static final int VIDEO_FRAME_RATE = 34;
    public static final int COMPAT_CONFIG = 35;
    public static final int AUDIO_HIGH_QUALITY = 36;
    public static final int CAPTURE_ORIENTATION = 37;
    public static final int FIXED_CROP_RATIO = 38;
    public static final int LOCAL_PREVIEW_MIRROR = 39;
    public static final int TRANSPORT_MIRROR = 40;
    public static final int VIDEO_FRAME_FILTER = 41;
    public static final int AUDIO_FRAME_FILTER = 42;
    public static final int FEATURE_CALL_CONTROL = 43;
    public static final int FEATURE_KEEP_CALLING = 44;

    // feature -> use count, or the last value for recordValue
    private static final Map<Integer, Integer> FEATURES = new HashMap<>();
    private static String server;

    private FeatureMonitor() {
    }

    public static synchronized void record(int feature) {
        Integer count = FEATURES.get(feature);
        FEATURES.put(feature, count == null ? 1 : count + 1);
    }

    public static synchronized void recordValue(int feature, int value) {
        FEATURES.put(feature, value);
    }

    /**
     * The address is only stored, since nothing is ever sent to it, whereas the real monitor
     * uploads its statistics there.
     */
    public static synchronized void setServer(String url) {
        server = url;
    }

    /**
     * The counts are discarded rather than sent to the server, unlike the real monitor, whose
     * flush uploads them.
     */
    public static synchronized void flush() {
        FEATURES.clear();
    }
}
