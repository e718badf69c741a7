// Stand-in for the IM SDK entry point: services of the in-process NimServer and the status-bar notification switch.
package com.netease.nimlib.sdk;

public final class NIMClient {
    private NIMClient() {
    }

    /** Returns the service for MsgService, MsgServiceObserve or AuthServiceObserver. */
    public static <T> T getService(Class<T> clazz) {
        // Any other service class throws ClassCastException in this stub, unlike the SDK.
        return clazz.cast(NimServer.SERVICES);
    }

    /** While on, messages to the logged-in account are also shown in the status bar when the app is in the background. */
    public static void toggleNotification(boolean on) {
        NimServer.notificationOn = on;
    }
}
