/*
 * Exercises the IM channel method end to end against NimServer: login, unread counts,
 * incoming-message popups, opening the chat, logout and observer cleanup. The im helper turns
 * alternating key/value strings into the argument map and calls through AppStart.call. idle lets
 * posted work run, and drain returns and clears the log lines the app recorded, such as popups,
 * events and started activities or services. The steps depend on order: a message sent before
 * login is counted after login. A popup appears only while the process is in the foreground;
 * otherwise a notification is posted instead.
 */
package com.mirarel.app;

import static com.mirarel.app.AppStart.call;
import static com.mirarel.app.AppStart.drain;
import static com.mirarel.app.AppStart.events;
import static com.mirarel.app.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.netease.nimlib.sdk.NimServer;
import com.xl.game.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** IM method of channel FlutterActivity, the message popup and the notification tap. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    /**
     * The log line expected when a chat opens for account b2. It is compared exactly, so any extra
     * beyond account would fail the match.
     */
    private static final String CHAT = "startActivity com.netease.nim.uikit.api.ChatActivity action=null data=null type=null extras={account=b2}";

    static Object im(String type, String... kv) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        // kv holds pairs, so an odd length throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            args.put(kv[i], kv[i + 1]);
        }
        return call("IM", args);
    }

    static void login() {
        // idle(0) runs the queued login callbacks, so the login state and the unread event are in
        // place when the caller continues.
        im("login", "imAccount", "a1", "imToken", "t1");
        idle(0);
    }

    @Test
    public void loginMessagesPopupAndExit() {
        AppStart.launch(null, true);
        NimServer.send("b2", "a1", "while away");
        login();
        // One message was sent before login, so the first unread event reports 1.
        assertEquals("[{total_unread_count=1}]", events.get("totalUnreadCount").toString());
        // Clearing the field and reloading it from preferences shows that login stored the account
        // persistently.
        AppConfig.imAccount = null;
        AppConfig.loadPreferences(AppStart.activity);
        assertEquals("a1", AppConfig.imAccount);
        assertEquals("1", ((Map) im("is_login")).get("is_login"));
        // Logs in a second time, then drains the log so the later checks see only the effects of
        // the next message.
        login();
        drain();

        NimServer.send("b2", "a1", "hello");
        idle(100);
        List<String> seen = drain();
        assertTrue(seen.toString(), seen.contains("popup b2 | hello"));
        // The total is 2: the message sent while away plus hello.
        assertTrue(seen.toString(), seen.contains("event totalUnreadCount {total_unread_count=2}"));
        assertTrue(seen.toString(), seen.get(seen.size() - 1).startsWith("startService com.xl.game.service.MyService"));
        // Exactly one service start per message, and it is the last line logged.
        assertEquals(seen.toString(), 1, seen.stream().filter(line -> line.startsWith("startService")).count());
        assertEquals(2, MyService.badgeCount);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The close image hides the popup without opening the chat, so nothing new is logged.
        popup.getContentView().findViewById(R.id.img_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals("[]", drain().toString());

        NimServer.send("b2", "a1", "again");
        idle(100);
        drain();
        // Tapping the popup body, unlike the close button, hides it and opens the chat with the
        // sender.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        assertEquals(Collections.singletonList(CHAT), drain());

        // Three messages from b2 so far: "while away", "hello" and "again".
        assertEquals("3", ((Map) im("total_unread_count")).get("total_unread_count"));
        im("clear_all_unread_count");
        assertEquals("0", ((Map) im("total_unread_count")).get("total_unread_count"));
        im("contact", "sessionId", "b2");
        idle(0);
        assertEquals(Collections.singletonList(CHAT), drain());
        NimServer.send("b2", "a1", "still online");
        idle(200);
        assertTrue(drain().contains("popup b2 | still online"));
        im("exit");
        assertEquals("0", ((Map) im("is_login")).get("is_login"));
        // Destroying the activity must unregister every observer that login added, so both
        // NimServer lists end up empty.
        AppStart.controller.destroy();
        assertEquals(0, observers());
    }

    /** The IM server's message and status observers. */
    static int observers() {
        // Reads the two private static lists by reflection; their summed size is expected to be 0
        // after destroy.
        return ((List<?>) ReflectionHelpers.getStaticField(NimServer.class, "receiveObservers")).size()
                + ((List<?>) ReflectionHelpers.getStaticField(NimServer.class, "statusObservers")).size();
    }

    @Test
    public void notificationTapOpensChat() {
        AppStart.launch(null, true);
        login();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // With the package's only process marked as cached, the app counts as in the background,
        // so delivery switches from popup to notification.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        NimServer.send("b2", "a1", "hello");
        idle(100);
        assertFalse(drain().toString().contains("popup"));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The intent saved in the notification's PendingIntent is launched into MainActivity,
        // which is expected to open the chat.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        AppStart.launch(tap, true);
        idle(0);
        assertTrue(drain().contains(CHAT));
    }

    @Test
    public void emptyTokenLoginFails() {
        AppStart.launch(null, true);
        // An empty token must leave the user logged out, with no unread-count event fired.
        im("login", "imAccount", "a1", "imToken", "");
        idle(0);
        assertEquals("0", ((Map) im("is_login")).get("is_login"));
        assertFalse(MainActivity.imLoggedIn);
        assertEquals(0, events.get("totalUnreadCount").size());
    }
}
