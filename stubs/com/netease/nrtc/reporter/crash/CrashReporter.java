// Stand-in for the crash catcher and uploader: remembers the log dir while installed, catches and uploads nothing.
package com.netease.nrtc.reporter.crash;

import android.content.Context;

public final class CrashReporter {
    private static String crashDir;

    private CrashReporter() {
    }

    public static synchronized void install(Context context, String logDir) {
        crashDir = logDir;
    }

    public static synchronized void uninstall() {
        crashDir = null;
    }
}
