package com.mirarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import d.a.d.a.m;

/**
 * The start: MainActivity under Robolectric, this class playing the Dart side through the Flutter stand-in.
 * mvn -B -q test -Dtest=AppStart -Dapp.input=FILE; FILE lines: "method JSON" (blank and # lines skipped).
 * Tests drive MainActivity with its static members.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static final Object NOT_IMPLEMENTED = "notImplemented", NO_REPLY = "noReply";
    public static ActivityController<MainActivity> controller;
    public static MainActivity activity;
    /** Events received per channel. */
    public static final Map<String, List<Object>> events = new HashMap<>();
    private static final List<String> pending = new ArrayList<>();
    private static int toastsSeen, dialogsSeen;
    private static String popupSeen;

    /** Starts MainActivity (with {@code intent} unless null); {@code listen}: listens on the event channels. */
    public static MainActivity launch(Intent intent, boolean listen) {
        events.clear();
        pending.clear();
        toastsSeen = dialogsSeen = 0;
        popupSeen = null;
        // FileProvider keeps the roots it found in a static cache, but each test has new app folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
        for (String channel : listen ? new String[]{"totalUnreadCount", "eventNews", "eventPay"} : new String[0]) {
            listen(channel);
        }
        idle(0);
        return activity;
    }

    public static void listen(String channel) {
        List<Object> received = new ArrayList<>();
        events.put(channel, received);
        activity.f().listen(channel, null, event -> {
            received.add(event);
            pending.add("event " + channel + " " + event);
        });
    }

    /** An error reply: the handler threw. */
    public record ErrorReply(String code, String message) {
    }

    /** Calls {@code method} on channel FlutterActivity: the reply, an ErrorReply, NOT_IMPLEMENTED or NO_REPLY (after 3 s). */
    public static Object call(String method, Object args) {
        return call(method, args, 3000);
    }

    public static Object call(String method, Object args, long waitMs) {
        Object[] reply = {NO_REPLY};
        activity.f().invokeMethod("FlutterActivity", method, args, new m.d_2() {
            public void a(Object result) {
                reply[0] = result;
            }

            public void a(String code, String message, Object details) {
                reply[0] = new ErrorReply(code, message);
            }

            public void a() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        for (long waited = 0; reply[0] == NO_REPLY && waited < waitMs; waited += 20) {
            idle(20);
        }
        idle(0);
        return reply[0];
    }

    /** Lets {@code ms} pass: other threads run, the main looper's clock moves on, due tasks run. */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Since the last drain: lines "event", "toast", "dialog", "popup", "startActivity", "startService", "stopService". */
    public static List<String> drain() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> out = new ArrayList<>(pending);
        pending.clear();
        for (List<Toast> toasts = app.getShownToasts(); toastsSeen < toasts.size(); toastsSeen++) {
            View view = toasts.get(toastsSeen).getView();
            out.add("toast " + (view != null ? texts(view) : ShadowToast.getTextOfLatestToast()));
        }
        for (List<Dialog> dialogs = ShadowDialog.getShownDialogs(); dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            String line = "dialog " + shadowOf(dialog).getTitle();
            if (dialog instanceof AlertDialog) {
                line += " | " + shadowOf((AlertDialog) dialog).getMessage() + " | " + (((AlertDialog) dialog).getListView() == null ? "[]" : Arrays.toString(shadowOf((AlertDialog) dialog).getItems()));
            }
            out.add(line);
        }
        PopupWindow popup = app.getLatestPopupWindow();
        String popupText = popup != null && popup.isShowing() ? texts(popup.getContentView()) : null;
        if (popupText != null && !popupText.equals(popupSeen)) out.add("popup " + popupText);
        popupSeen = popupText;
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) out.add("startActivity " + describe(i));
        for (Intent i; (i = app.getNextStartedService()) != null; ) out.add("startService " + describe(i));
        for (Intent i; (i = app.getNextStoppedService()) != null; ) out.add("stopService " + describe(i));
        return out;
    }

    /** The texts of the TextViews in {@code view}, joined by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) texts.add(text);
        }
        return String.join(" | ", texts);
    }

    public static String describe(Intent i) {
        Map<String, Object> extras = new HashMap<>();
        if (i.getExtras() != null) for (String key : i.getExtras().keySet()) extras.put(key, i.getExtras().get(key));
        return (i.getComponent() == null ? "" : i.getComponent().getClassName() + " ") + "action=" + i.getAction()
                + " data=" + i.getData() + " type=" + i.getType() + " extras=" + extras;
    }

    /** JSON text as Dart sends it: object → Map, array → List, number → Integer, string, nothing or null → null. */
    public static Object parse(String json) throws Exception {
        return json.isEmpty() ? null : value(new JSONTokener(json).nextValue());
    }

    private static Object value(Object v) throws Exception {
        if (v instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(((JSONObject) v).get(key)));
            }
            return map;
        } else if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(value(((JSONArray) v).get(i)));
            return list;
        }
        return v instanceof Number ? (Object) ((Number) v).intValue() : v == JSONObject.NULL ? null : v;
    }

    @Test
    public void run() throws Exception {
        launch(null, true);
        drain().forEach(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("app.input")))) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
            if (parts[0].equals("im_send")) { // the IM server stand-in plays another user: im_send FROM TO TEXT
                String[] a = parts[1].split("\\s+", 3);
                com.netease.nimlib.sdk.NimServer.send(a[0], a[1], a[2]);
                idle(200);
                drain().forEach(System.out::println);
                continue;
            }
            Object reply = call(parts[0], parse(parts.length > 1 ? parts[1] : ""));
            System.out.println(reply == NOT_IMPLEMENTED || reply == NO_REPLY ? reply + " " + parts[0]
                    : reply instanceof ErrorReply ? "error " + parts[0] + " " + ((ErrorReply) reply).message() : "reply " + parts[0] + " " + reply);
            drain().forEach(System.out::println);
        }
    }
}
