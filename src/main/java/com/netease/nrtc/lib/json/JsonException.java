package com.netease.nrtc.lib.json;

/** Text that is not a JSON object. */
public class JsonException extends Exception {
    /**
     * Keeps the parser's exception as the cause, so its stack trace survives.
     */
    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
