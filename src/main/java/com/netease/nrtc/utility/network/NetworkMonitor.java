/*
 * A singleton that, once started, registers a connectivity broadcast receiver, compares each
 * broadcast's network type with the last one seen, and calls every listener only when the type
 * differs. start records the type at registration, so a first broadcast with an unchanged type is
 * not reported; stop unregisters the receiver. Listeners live in a copy-on-write list, so they can
 * be added or removed while notifications run.
 */
package com.netease.nrtc.utility.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Watches connectivity while started and tells the listeners when the network type (NetworkUtils) changes. */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private int networkType;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkUtils.getNetworkType(context);
            if (type != networkType) {
                networkType = type;
                for (Listener listener : listeners) {
                    listener.onConnectionTypeChanged(type);
                }
            }
        }
    };

    public interface Listener {
        /** type as in NetworkUtils; 70 = no network. */
        void onConnectionTypeChanged(int type);
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // The contains check keeps a listener from being registered twice and then called twice
        // for each change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("deprecation")
    public synchronized void start(Context context) {
        // A second start while running is ignored, so the receiver is registered once and a single
        // stop is enough.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        networkType = NetworkUtils.getNetworkType(this.context);
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
