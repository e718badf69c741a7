// Stand-in for the on-disk cache of pending reports: reports are not uploaded here, so nothing is cached.
package com.netease.nrtc.reporter.cache;

public final class ReportCache {
    private ReportCache() {
    }

    public static void init() {
    }
}
