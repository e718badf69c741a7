// Stand-in for the push SDK's entry class (JPush-style): keeps the stopped flag and the alias in SharedPreferences and logs; no push server.
package b.b.a.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class i_2 {
    private static final String TAG = "JIGUANG";
    static final String PREFS = "push_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** isPushStopped */
    public static boolean i(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** resumePush */
    public static void m(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        Log.i(TAG, "resumePush");
    }

    /** setAlias */
    public static void b(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        Log.i(TAG, "setAlias sequence=" + sequence + " alias=" + alias);
    }
}
