package com.netease.nrtc.base;

/** Argument and result checks. */
public class Checker {
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns the reference, so it can be checked inline in an assignment.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** Returns the condition; logs the message under the tag when it is false. */
    public static boolean verify(boolean condition, String tag, String message) {
        if (!condition) {
            Trace.e(tag, "verify failed: " + message);
        }
        return condition;
    }
}
