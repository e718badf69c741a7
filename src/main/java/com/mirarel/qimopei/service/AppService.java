/*
 * Runs as a foreground service. On every start request it creates its low-importance notification
 * channel on Android 8 and later, posts the same ongoing notification, and asks to be restarted if
 * the system kills it.
 */
package com.mirarel.qimopei.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.mirarel.app.R;

/**
 * The app's foreground service, switched on and off from Dart; it shows its ongoing notification while it runs.
 */
public class AppService extends Service {
    private static final String CHANNEL_ID = "app_service";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Reusing NOTIFICATION_ID on each start updates the one notification instead of adding
        // another.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build());
        // After a kill the system may restart the service with a null intent, which does no harm
        // because the intent is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
