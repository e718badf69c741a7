/*
 * Throws IllegalArgumentException on the first bad field of a join configuration: a user id of 0
 * or -1, null turn servers or a null encrypt token.
 */
package com.netease.nrtc.utility;

import com.netease.nrtc.engine.rawapi.RtcConfig;

/** Checks a join configuration before it is used. */
public class ConfigValidator {
    /**
     * A null config throws NullPointerException at the first field read.
     */
    public static void validate(RtcConfig config) throws IllegalArgumentException {
        if (config.userId == 0L || config.userId == -1L) {
            throw new IllegalArgumentException("invalid user id: " + config.userId);
        }
        if (config.turn == null) {
            throw new IllegalArgumentException("turn servers are null");
        }
        if (config.encryptToken == null) {
            throw new IllegalArgumentException("encrypt token is null");
        }
    }
}
