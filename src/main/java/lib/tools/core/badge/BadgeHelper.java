package lib.tools.core.badge;

import android.app.Notification;
import android.content.Context;

/**
 * The count on the launcher icon.
 */
public class BadgeHelper {

    /** Shows {@code count} on the launcher icon; a notification given along carries the count too. */
    public void setIconBadge(Context context, Notification notification, int count) {
        if (notification != null) {
            notification.number = count;
        }
        f.b.a.e_2.a(context, count);
    }
}
