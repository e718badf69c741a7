// Stand-in for the analytics SDK's session agent (MobclickAgent): records session pauses and resumes in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "Analytics";

    /** The session of {@code context} pauses. */
    public static void onPause(Context context) {
        // This only logs, while the analytics SDK times the session from these calls.
        Log.i(TAG, "session pause: " + context.getClass().getSimpleName());
    }

    /** The session of {@code context} resumes. */
    public static void onResume(Context context) {
        Log.i(TAG, "session resume: " + context.getClass().getSimpleName());
    }
}
