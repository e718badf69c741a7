// Stand-in for the sign-in SDK: starts the platform app for the authorization and reads back its result.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.c.d_2;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Request code of the authorization started by getPlatformInfo. */
    public static final int REQUEST_AUTH = 0x5a5;
    /** Action code handed to UMAuthListener: user info. */
    public static final int ACTION_INFO = 2;

    private static UMShareAPI instance;
    private d_2 pendingPlatform;
    private UMAuthListener pendingListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** onError when the platform app is missing; otherwise starts it for a result (see onActivityResult). */
    public void getPlatformInfo(Activity activity, d_2 platform, UMAuthListener listener) {
        activity.runOnUiThread(() -> {
            listener.onStart(platform);
            // This only launches the platform app and passes back its result extras. The SDK
            // instead signs in through the platform's own login and returns that user's info.
            Intent auth = activity.getPackageManager().getLaunchIntentForPackage(platform.packageName);
            if (auth == null) {
                listener.onError(platform, ACTION_INFO, new ActivityNotFoundException(platform.packageName + " not installed"));
                return;
            }
            pendingPlatform = platform;
            pendingListener = listener;
            auth.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(auth, REQUEST_AUTH);
        });
    }

    /** RESULT_OK: the result's extras go to onComplete; any other result: onCancel. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener listener = pendingListener;
        if (requestCode != REQUEST_AUTH || listener == null) {
            return;
        }
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            Map<String, String> map = new HashMap<>();
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    map.put(key, String.valueOf(extras.get(key)));
                }
            }
            listener.onComplete(pendingPlatform, ACTION_INFO, map);
        } else {
            listener.onCancel(pendingPlatform, ACTION_INFO);
        }
    }
}
