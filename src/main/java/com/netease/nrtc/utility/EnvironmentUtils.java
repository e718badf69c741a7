package com.netease.nrtc.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.netease.nrtc.base.Trace;

/** Facts about the app and device the engine runs in. */
public class EnvironmentUtils {
    /**
     * Stays false until initDebug() runs.
     */
    private static boolean debugMode;

    public static void init(Context context) {
        // Only logs; it sets no state.
        Trace.i("EnvironmentUtils", "package " + context.getPackageName() + ", android " + Build.VERSION.SDK_INT
                + ", device " + Build.MANUFACTURER + " " + Build.MODEL);
    }

    /** Debug mode is on for a debuggable build of the app. */
    public static void initDebug(Context context) {
        // Must run before isDebugMode() gives a meaningful answer.
        debugMode = isDebuggable(context);
    }

    /** The library's own apps (same package family) may use the protected parameters. */
    public static boolean isInternalUser(Context context) {
        // Only a prefix test on the package name: any name starting with it counts.
        return context.getPackageName().startsWith("com.netease.nrtc");
    }

    public static boolean isDebuggable(Context context) {
        // The flag comes from android:debuggable of the app build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
