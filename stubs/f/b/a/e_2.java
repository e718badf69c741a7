// Stand-in for the launcher-badge SDK (obfuscated name): keeps the count the launcher icon would show.
package f.b.a;

import android.content.Context;
import android.util.Log;

public class e_2 {
    /** The count on the launcher icon (0 = no badge). */
    public static int count;

    /** applyCount: shows {@code badgeCount} on the launcher icon. */
    public static boolean a(Context context, int badgeCount) {
        count = Math.max(badgeCount, 0);
        Log.i("ShortcutBadger", "badge count " + count);
        return true;
    }
}
