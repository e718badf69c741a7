// Stand-in for the analytics SDK's session agent (obfuscated name): records session pauses and resumes in the log.
package c.l.b;

import android.content.Context;
import android.util.Log;

public class d_2 {
    private static final String TAG = "Analytics";

    /** onPause: the session of {@code context} pauses. */
    public static void e(Context context) {
        Log.i(TAG, "session pause: " + context.getClass().getSimpleName());
    }

    /** onResume: the session of {@code context} resumes. */
    public static void f(Context context) {
        Log.i(TAG, "session resume: " + context.getClass().getSimpleName());
    }
}
