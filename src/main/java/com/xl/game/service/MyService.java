package com.xl.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lib.tools.core.badge.BadgeHelper;

/**
 * Shows {@link #badgeCount} on the launcher icon while it runs; clears it when stopped.
 */
public class MyService extends Service {
    public static int badgeCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new BadgeHelper().setIconBadge(this, null, badgeCount);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        new BadgeHelper().setIconBadge(this, null, 0);
        super.onDestroy();
    }
}
