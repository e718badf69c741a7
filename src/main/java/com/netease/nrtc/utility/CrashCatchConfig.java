/*
 * Keeps the crash-catching switch in a private SharedPreferences file, so it outlasts the process;
 * while unset it reads false.
 */
package com.netease.nrtc.utility;

import android.content.Context;

/** Whether crashes are caught and reported, kept across starts. */
public class CrashCatchConfig {
    private static final String PREFS = "nrtc_crash_catch";
    private static final String KEY_ENABLED = "enabled";

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // apply saves asynchronously but updates memory at once, so an isEnabled call right after
        // this already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
