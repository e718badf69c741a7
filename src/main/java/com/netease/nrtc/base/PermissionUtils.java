/*
 * Each check asks the context whether a named permission is granted to the caller, or to this app
 * when outside a binder call.
 */
package com.netease.nrtc.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Runtime permission checks. */
public class PermissionUtils {
    public static boolean hasStoragePermission(Context context) {
        return has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraPermission(Context context) {
        return has(context, Manifest.permission.CAMERA);
    }

    public static boolean hasWakeLockPermission(Context context) {
        return has(context, Manifest.permission.WAKE_LOCK);
    }

    /**
     * The answer reflects the current grant state only, so a later revoke makes later calls return
     * false.
     */
    private static boolean has(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
