/*
 * Compares the running Android SDK level with API 16 and API 17 for feature checks.
 */
package com.netease.nrtc.base;

import android.os.Build;

/** Android version checks. */
public class VersionUtils {
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= 17;
    }
}
