// Stand-in for NotificationCompat.Builder under its obfuscated name: hands on to androidx.core's NotificationCompat.Builder.
package androidx.core.app.o;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class g_2 {
    private final NotificationCompat.Builder builder;

    public g_2(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context, channelId);
    }

    /** setContentTitle */
    public g_2 c(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** setContentText */
    public g_2 b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** setSmallIcon */
    public g_2 g(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** setAutoCancel */
    public g_2 b(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** setDefaults (Notification.DEFAULT_* flags) */
    public g_2 c(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /** setContentIntent */
    public g_2 a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** setChannelId */
    public g_2 c(String channelId) {
        builder.setChannelId(channelId);
        return this;
    }

    /** build */
    public Notification a() {
        return builder.build();
    }
}
