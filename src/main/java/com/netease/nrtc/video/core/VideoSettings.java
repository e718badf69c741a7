package com.netease.nrtc.video.core;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Video settings of the process: default codec and resolution levels, the video quality table and the hardware
 * codec switches ("auto" = enabled and not forced). Quality 0 is the default; qualities 1..6 map to resolution
 * levels 1, 2, 3, 4, 6, 5 (quality 5 is 1280x720, quality 6 is 960x540).
 */
public class VideoSettings {
    /**
     * Both stay false until init() has scanned the codecs.
     */
    private static boolean hwEncoderSupported;
    private static boolean hwDecoderSupported;
    private static boolean hwEncoderForced;
    private static boolean hwEncoderEnabled = true;
    private static boolean hwDecoderForced;
    private static boolean hwDecoderEnabled = true;

    /** Looks for hardware H.264 codecs on this device. */
    public static void init() {
        boolean encoder = false;
        boolean decoder = false;
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            String name = info.getName();
            // Platform software codecs are skipped, so only vendor (hardware) codecs count.
            if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    // A single matching encoder or decoder is enough; |= keeps a match found
                    // earlier.
                    encoder |= info.isEncoder();
                    decoder |= !info.isEncoder();
                }
            }
        }
        // Each init() rescans and replaces the earlier result.
        hwEncoderSupported = encoder;
        hwDecoderSupported = decoder;
    }

    /** Codec 5 (H.264), the one local recording can also take video from. */
    public static int getDefaultCodec(boolean multiMode) {
        return 5;
    }

    /** 640x480 in a P2P call, 480x360 in a meeting; one level lower on a low-RAM device. */
    public static int getDefaultEncodeResolution(Context context, boolean multiMode) {
        // For example, a normal device gives 4 (640x480) in P2P, and a low-RAM device in a meeting
        // gives 2 (352x288).
        int level = multiMode ? 3 : 4;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // isLowRamDevice needs API 19, so older devices never step down.
        if (Build.VERSION.SDK_INT >= 19 && manager != null && manager.isLowRamDevice()) {
            level--;
        }
        return level;
    }

    /**
     * Highest level this side decodes: in a meeting it also caps what this side publishes, so it is the top
     * level there; in a P2P call 640x480 (the engine raises it to the chosen quality).
     */
    public static int getDefaultDecodeResolution(boolean multiMode) {
        return multiMode ? VideoResolution.MAX_LEVEL : 4;
    }

    /** Resolution level of the chosen quality; the given resolution for quality 0 (default) or an unknown one. */
    public static int limitResolution(int videoQuality, int resolution) {
        // A quality outside 1..6 leaves the given level unchanged.
        if (videoQuality <= 0 || videoQuality > VideoResolution.MAX_LEVEL) {
            return resolution;
        }
        return levelOf(videoQuality);
    }

    /** The quality, or maxQuality when that is larger; the default quality 0 stays. */
    public static int capQuality(int videoQuality, int maxQuality) {
        // Compared by level, not by number. capQuality(5, 6) gives 6 because level 6 > level 5,
        // while capQuality(6, 5) keeps 6. A maxQuality of 0 turns any positive quality into 0.
        return videoQuality > 0 && levelOf(videoQuality) > levelOf(maxQuality) ? maxQuality : videoQuality;
    }

    /** Quality of the highest level that fits in this size. */
    public static int qualityFromSize(int width, int height) {
        // For example, 1280x720 fits level 6, which is quality 5.
        return levelOf(VideoResolution.fit(width, height));
    }

    // qualities 5 and 6 are levels 6 and 5; the map is its own inverse
    private static int levelOf(int quality) {
        // Every other value, including 0 and out-of-range ones, passes through unchanged.
        return quality == 5 ? 6 : quality == 6 ? 5 : quality;
    }

    public static boolean isHwEncoderSupported() {
        return hwEncoderSupported;
    }

    public static boolean isHwEncoderForced() {
        return hwEncoderForced;
    }

    public static boolean isHwEncoderEnabled() {
        return hwEncoderEnabled;
    }

    public static void setHwEncoderForced(boolean forced) {
        hwEncoderForced = forced;
    }

    public static void setHwEncoderEnabled(boolean enabled) {
        hwEncoderEnabled = enabled;
    }

    public static boolean isHwDecoderSupported() {
        return hwDecoderSupported;
    }

    public static boolean isHwDecoderForced() {
        return hwDecoderForced;
    }

    public static boolean isHwDecoderEnabled() {
        return hwDecoderEnabled;
    }

    public static void setHwDecoderForced(boolean forced) {
        hwDecoderForced = forced;
    }

    public static void setHwDecoderEnabled(boolean enabled) {
        hwDecoderEnabled = enabled;
    }
}
