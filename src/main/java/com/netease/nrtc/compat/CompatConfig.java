/*
 * Holds one process-wide JSON configuration in static fields guarded by the class lock. init
 * clears it with release and then, when a server address is given, starts a background download
 * whose text replaces the whole object through loadLocal. applyGrayRelease and setAudioDevice only
 * choose which override sections get consults. The typed getters coerce whatever get returns into
 * ints or booleans, falling back to the caller's default.
 */
package com.netease.nrtc.compat;

import android.content.Context;

import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.utility.SharedExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Device-compatibility settings: a JSON object of keys (CompatKeys) loaded from text or a server. Two optional
 * sections override the plain keys: "audio_device" (per current audio device id) and "gray" (per channel profile,
 * only for gray-released users), e.g. {"qos_turn_off_video": 3, "gray": {"0": {"qos_gray_scale_type2": 1}}}.
 */
public class CompatConfig {
    private static final String TAG = "CompatConfig";
    private static JSONObject config = new JSONObject();
    private static boolean grayReleased;
    private static int channelProfile;
    /**
     * Stays -1 until setAudioDevice runs, so get looks for an audio_device section named "-1",
     * which a config would have to list explicitly.
     */
    private static int audioDevice = -1;

    /**
     * The download runs asynchronously, so init returns before the server's values arrive, and
     * getters answer from the empty config with defaults until then.
     */
    public static void init(Context context, String compatServer) {
        release();
        if (StringUtils.isNotEmpty(compatServer)) {
            loadFromServer(context, compatServer);
        }
    }

    public static synchronized void release() {
        config = new JSONObject();
        grayReleased = false;
        channelProfile = 0;
        audioDevice = -1;
    }

    /** Gray-release values (of the channel profile's section) apply only to gray-released users. */
    public static synchronized void applyGrayRelease(boolean grayReleased, int channelProfile) {
        CompatConfig.grayReleased = grayReleased;
        CompatConfig.channelProfile = channelProfile;
    }

    public static synchronized void setAudioDevice(int device) {
        audioDevice = device;
    }

    /** Replaces the configuration with the given JSON text; invalid text leaves it as it was. */
    public static synchronized void loadLocal(String json) {
        try {
            // The new object replaces the old one whole and is not merged. Null text throws
            // NullPointerException, which is caught with parse errors, so null also keeps the old
            // config.
            config = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Trace.e(TAG, "invalid compat config: " + e.getMessage());
        }
    }

    /** Downloads the configuration in the background and loads it. */
    public static void loadFromServer(Context context, String url) {
        // Runs on the shared executor. Any failure, including a 10000 ms connect or read timeout,
        // is only logged and the old config stays.
        SharedExecutor.getInstance().execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    loadLocal(new String(out.toByteArray(), StandardCharsets.UTF_8));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Trace.e(TAG, "load compat config failed: " + e);
            }
        });
    }

    public static boolean contains(String key) {
        return get(key) != null;
    }

    public static synchronized Object get(String key) {
        // Precedence is the device section, then the gray section, then the top level; e.g. with
        // {"aec_front_end":1,"audio_device":{"2":{"aec_front_end":0}}}, device 2 gets 0 and device
        // 3 gets 1.
        JSONObject device = section("audio_device", audioDevice);
        if (device != null && device.has(key)) {
            return device.opt(key);
        }
        JSONObject gray = grayReleased ? section("gray", channelProfile) : null;
        if (gray != null && gray.has(key)) {
            return gray.opt(key);
        }
        return config.opt(key);
    }

    public static int getInt(String key, int defaultValue) {
        return getInteger(key, defaultValue);
    }

    public static Integer getInteger(String key, Integer defaultValue) {
        Object value = get(key);
        if (value instanceof Number) {
            // Fractions are truncated by intValue, e.g. 2.7 gives 2; strings are trimmed and
            // parsed, so " 8 " gives 8, and anything else gives the default.
            return ((Number) value).intValue();
        }
        try {
            return value instanceof String ? Integer.valueOf(((String) value).trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        // Unlike getInteger, a string other than "true" in any case gives false, not the default,
        // e.g. "yes" is false. Only a value that is missing or is not a boolean, number or string
        // uses the default.
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    private static JSONObject section(String name, int id) {
        JSONObject section = config.optJSONObject(name);
        // Both levels must be JSON objects, and the id is used as its decimal string, e.g. profile
        // 0 looks up "0".
        return section != null ? section.optJSONObject(String.valueOf(id)) : null;
    }
}
