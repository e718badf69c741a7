package com.netease.nrtc.lib.json;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object read from text. */
public class JsonObject {
    private final JSONObject object;

    public JsonObject(String json) throws JsonException {
        try {
            // Text that is not a JSON object is rethrown as the checked JsonException, which
            // callers must handle.
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    /** The value as an int, 0 when missing or not a number. */
    public int optInt(String key) {
        return object.optInt(key);
    }
}
