// Stand-in for the crash catcher and uploader: catches and uploads nothing.
package com.netease.nrtc.reporter.crash;

import android.content.Context;

public final class CrashReporter {
    private CrashReporter() {
    }

    public static void install(Context context, String logDir) {
    }

    public static void uninstall() {
    }
}
