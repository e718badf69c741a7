package lib.tools.core.badge;

import android.app.Notification;
import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The count on the launcher icon.
 */
public class BadgeHelper {

    /** Shows {@code count} on the launcher icon (callers pass no notification). */
    public void setIconBadge(Context context, Notification notification, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
