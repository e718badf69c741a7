/*
 * Registers each known key once, in a static block, with a value class, an access bit mask and a
 * privilege; instances hold only the values a caller puts in. Static queries read this registry
 * and never touch an instance, while instance methods lock the object and check a value's class
 * only in setObject. A key absent from the registry can still be stored, but every static query
 * treats it as unusable.
 */
package com.netease.nrtc.engine.rawapi;

import android.util.Pair;

import com.netease.nrtc.base.annotation.Privilege;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A bag of engine parameters (key -> value), and the registry of known keys: value type, whether the key can be
 * read and written, whether a write takes effect during a call, and who may use it.
 */
public class RtcParameters {
    /**
     * The three access flags are separate bits that combine with |, e.g. READ | WRITE | RUNTIME =
     * 7. A mask is tested with &, e.g. (6 & READ) == 0 for a write-only runtime key.
     */
    private static final int READ = 1;
    private static final int WRITE = 2;
    private static final int RUNTIME = 4;
    /**
     * LinkedHashMap keeps registration order, so getReadableKeys(privilege) lists keys in the
     * order the static block adds them. It is written only during class initialization, so the
     * static queries take no lock.
     */
    private static final Map<String, Key> KEYS = new LinkedHashMap<>();

    static {
        // Each loop registers a group of names that share one type, access mask and privilege; a
        // later add with the same name would overwrite the earlier entry.
        String[] codecModes = {"key_video_encoder_mode", "key_video_decoder_mode"};
        for (String key : codecModes) {
            add(key, String.class, READ | WRITE | RUNTIME, Privilege.PUBLIC);
        }
        add("key_video_supported_hw_encoder", Boolean.class, READ, Privilege.PUBLIC);
        add("key_video_supported_hw_decoder", Boolean.class, READ, Privilege.PUBLIC);
        String[] joinBooleans = {"key_server_audio_record", "key_server_video_record", "key_server_record_speaker",
                "key_server_live_record", "key_audio_call_proximity", "key_session_multi_mode",
                "key_session_live_mode", "key_audio_high_quality", "key_audio_external_capture"};
        for (String key : joinBooleans) {
            add(key, Boolean.class, READ | WRITE, Privilege.PUBLIC);
        }
        add("key_server_record_mode", Integer.class, READ | WRITE, Privilege.PUBLIC);
        add("key_session_live_compositing_layout", RtcLiveCompositingLayout.class, READ | WRITE, Privilege.PUBLIC);
        String[] audioEffects = {"key_audio_effect_acoustic_echo_canceler", "key_audio_effect_noise_suppressor",
                "key_audio_effect_automatic_gain_control"};
        for (String key : audioEffects) {
            add(key, String.class, READ | WRITE, Privilege.PUBLIC);
        }
        String[] runtimeIntegers = {"key_video_quality", "key_session_multi_mode_user_role", "key_video_max_bitrate",
                "key_video_frame_rate", "key_video_frame_filter_format", "key_video_capture_orientation",
                "key_video_fixed_crop_ratio", "key_device_default_rotation", "key_device_fixed_rotation",
                "key_device_rotation_fixed_offset"};
        for (String key : runtimeIntegers) {
            add(key, Integer.class, READ | WRITE | RUNTIME, Privilege.PUBLIC);
        }
        String[] runtimeBooleans = {"key_video_rotate_in_rending", "key_video_fps_reported", "key_video_frame_filter",
                "key_video_local_preview_mirror", "key_video_transport_mirror", "key_audio_frame_filter",
                "key_audio_report_speaker"};
        for (String key : runtimeBooleans) {
            add(key, Boolean.class, READ | WRITE | RUNTIME, Privilege.PUBLIC);
        }
        add("key_session_live_url", String.class, READ | WRITE | RUNTIME, Privilege.PUBLIC);
        // These runtime keys lack READ, so getReadableKeys never returns them, even though they
        // can be written during a call.
        add("key_audio_effect_far_end_automatic_gain_control", String.class, WRITE | RUNTIME, Privilege.PUBLIC);
        add("key_audio_effect_agc_config", RtcAgcConfig.class, WRITE | RUNTIME, Privilege.PUBLIC);
        add("key_audio_effect_far_end_agc_config", RtcAgcConfig.class, WRITE | RUNTIME, Privilege.PUBLIC);
        add("key_audio_adjust_playback_signal_volume", Integer.class, WRITE | RUNTIME, Privilege.PUBLIC);
        add("key_audio_adjust_captured_signal_volume", Integer.class, WRITE | RUNTIME, Privilege.PUBLIC);
        add("key_sdk_feature_statistics", Pair.class, WRITE | RUNTIME, Privilege.PUBLIC);
        add("key_audio_capture_default_sample_rate", Integer.class, READ | WRITE, Privilege.PUBLIC);
        add("key_audio_playback_default_sample_rate", Integer.class, READ | WRITE, Privilege.PUBLIC);
        // A PUBLIC caller does not see PROTECTED keys, because checkPrivilege compares ordinals
        // and 1 <= 0 is false; a PROTECTED caller passes for both levels.
        add("key_audio_special_codec", Integer.class, READ | WRITE, Privilege.PROTECTED);
        add("key_sdk_enable_gpl", Boolean.class, READ | WRITE, Privilege.PROTECTED);
        add("key_audio_process_dump_flag_debug", Integer.class, WRITE | RUNTIME, Privilege.PROTECTED);
        // These two keys are write-only and not runtime: writeSupported is true for them, but
        // runtimeSupported and the readable lists exclude them.
        add("key_compatibility_config_server", String.class, WRITE, Privilege.PROTECTED);
        add("key_compatibility_config_local", String.class, WRITE, Privilege.PROTECTED);
    }

    /**
     * Per-instance values, guarded by the instance lock that every instance method takes.
     */
    private final Map<String, Object> values = new HashMap<>();

    private static final class Key {
        final Class<?> type;
        final int access;
        final Privilege privilege;

        Key(Class<?> type, int access, Privilege privilege) {
            this.type = type;
            this.access = access;
            this.privilege = privilege;
        }
    }

    private static void add(String key, Class<?> type, int access, Privilege privilege) {
        KEYS.put(key, new Key(type, access, privilege));
    }

    /**
     * Returns a copy, so callers can iterate while other threads change the values; the order
     * follows the HashMap, not registration.
     */
    public synchronized Set<String> keys() {
        return new LinkedHashSet<>(values.keySet());
    }

    public synchronized Object getObject(String key) {
        return values.get(key);
    }

    /** Puts a value; for a known key it must be of the key's type (null removes the key). */
    public synchronized void setObject(String key, Object value) {
        // A null value removes the key before any type check, so null is accepted even for
        // registered keys.
        if (value == null) {
            values.remove(key);
            return;
        }
        Key known = KEYS.get(key);
        // isInstance checks only the outer class. For example, Integer 5 for
        // key_video_fps_reported fails with "needs Boolean, not Integer", while any Pair passes
        // whatever it contains. Unknown keys skip the check and are stored as given.
        if (known != null && !known.type.isInstance(value)) {
            throw new IllegalArgumentException("parameter [" + key + "] needs " + known.type.getSimpleName()
                    + ", not " + value.getClass().getSimpleName());
        }
        values.put(key, value);
    }

    public synchronized void removeParameters(String key) {
        values.remove(key);
    }

    /** All readable keys that this privilege may see. */
    public static Collection<String> getReadableKeys(Privilege privilege) {
        return getReadableKeys(KEYS.keySet(), privilege);
    }

    /** The given keys that are readable at this privilege. */
    public static Collection<String> getReadableKeys(Set<String> keys, Privilege privilege) {
        // Unknown keys are skipped, and a key stays only if it has the READ bit and the privilege
        // allows it; the result keeps the given set's iteration order.
        List<String> readable = new ArrayList<>();
        for (String key : keys) {
            Key known = KEYS.get(key);
            if (known != null && (known.access & READ) != 0 && checkPrivilege(key, privilege)) {
                readable.add(key);
            }
        }
        return readable;
    }

    /** False for unknown keys and for keys above the privilege. */
    public static boolean checkPrivilege(String key, Privilege privilege) {
        Key known = KEYS.get(key);
        // Ordinal order is PUBLIC 0 then PROTECTED 1, so reordering the enum would change who sees
        // which key.
        return known != null && known.privilege.ordinal() <= privilege.ordinal();
    }

    public static boolean writeSupported(String key) {
        Key known = KEYS.get(key);
        return known != null && (known.access & WRITE) != 0;
    }

    /** Whether the key may be written during a call. */
    public static boolean runtimeSupported(String key) {
        // Every key registered with RUNTIME also carries WRITE in the static block, so a true
        // result here implies writeSupported.
        Key known = KEYS.get(key);
        return known != null && (known.access & RUNTIME) != 0;
    }
}
