/*
 * Holds the string names under which CompatConfig looks up device-compatibility values; each
 * constant is only a name, read through CompatConfig.get or its typed getters.
 */
package com.netease.nrtc.compat;

/** Keys of the device-compatibility configuration (CompatConfig). */
public class CompatKeys {
    /**
     * Any of these names may appear at the top level or inside an audio_device or gray section,
     * and get searches for the same name in each, so overriding a key needs no new constant.
     */
    public static final String AUDIO_KIT_SAMPLE_RATE = "audio_kit_sample_rate";
    public static final String AUDIO_KIT_SAMPLES_PER_CHANNEL = "audio_kit_samples_per_channel";
    public static final String CRASH_CATCH = "crash_catch";
    public static final String PROXY = "proxy";
    public static final String TURN = "turn";
    public static final String QOS_MIN_JITTER = "qos_min_jitter";
    public static final String QOS_MAX_JITTER = "qos_max_jitter";
    public static final String QOS_BASE_OVERUSE = "qos_base_overuse";
    public static final String QOS_INCREASE_THRESHOLD = "qos_increase_threshold";
    public static final String AEC_FRONT_END = "aec_front_end";
    public static final String QOS_VIDEO_INIT_BITRATE_MODE = "qos_video_init_bitrate_mode";
    public static final String QOS_GRAY_SCALE_FLAG = "qos_gray_scale_flag";
    public static final String QOS_TURN_OFF_VIDEO = "qos_turn_off_video";
    public static final String QOS_MIN_KEEP_AUDIO_MODE = "qos_min_keep_audio_mode";
    public static final String AUDIO_JITTER_TYPE = "audio_jitter_type";
    public static final String QOS_GRAY_SCALE_TYPE2 = "qos_gray_scale_type2";
    public static final String QOS_GRAY_SCALE_TYPE3 = "qos_gray_scale_type3";
}
