package com.netease.nrtc.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.netease.nrtc.base.Trace;

/** Facts about the app and device the engine runs in. */
public class EnvironmentUtils {
    /** Boolean meta-data in the app manifest that turns the engine's debug mode on. */
    private static final String DEBUG_META_DATA = "com.netease.nrtc.debug";
    private static boolean debugMode;

    public static void init(Context context) {
        Trace.i("EnvironmentUtils", "package " + context.getPackageName() + ", android " + Build.VERSION.SDK_INT
                + ", device " + Build.MANUFACTURER + " " + Build.MODEL);
    }

    public static void initDebug(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            debugMode = metaData != null && metaData.getBoolean(DEBUG_META_DATA, false);
        } catch (PackageManager.NameNotFoundException e) {
            debugMode = false;
        }
    }

    /** The library's own apps (same package family) may use the protected parameters. */
    public static boolean isInternalUser(Context context) {
        return context.getPackageName().startsWith("com.netease.nrtc");
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
