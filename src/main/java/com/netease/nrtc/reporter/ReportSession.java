package com.netease.nrtc.reporter;

/** Id of the call that reports are made for; null between calls. */
public class ReportSession {
    /**
     * volatile, so an id set on one thread is seen by other threads without locking.
     */
    private static volatile String sessionId;

    public static void setSessionId(String id) {
        sessionId = id;
    }
}
