package lib.tools.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's SharedPreferences.
 */
public class PrefHelper {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefHelper(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** Queues {@code key} = {@code value}; {@link #apply()} writes what was queued. */
    public void set(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString(key, value);
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    /** Writes {@code value} under {@code key} at once unless it is null, and returns the value stored there. */
    public String put(String key, String value) {
        if (value != null) {
            prefs.edit().putString(key, value).apply();
        }
        return prefs.getString(key, null);
    }
}
