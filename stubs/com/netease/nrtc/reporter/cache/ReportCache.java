// Stand-in for the on-disk cache of pending reports: reports are not uploaded here, so nothing is cached.
package com.netease.nrtc.reporter.cache;

public final class ReportCache {
    private static boolean initialized;

    private ReportCache() {
    }

    public static synchronized void init() {
        initialized = true;
    }
}
