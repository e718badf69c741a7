/*
 * Drives the app's shareApp and loginOther channel calls from a launched activity under
 * Robolectric, then checks the intents they start, their return codes and the toasts they show.
 * install registers a fake activity with an intent filter in the shadow package manager, so that a
 * share or sign-in target can be resolved. shared takes the chooser intent that a successful share
 * starts and unwraps the inner send intent. start launches the activity before each test, so the
 * started-activity queue holds only what that test's own calls produce.
 */
package com.mirarel.app;

import static com.mirarel.app.AppStart.activity;
import static com.mirarel.app.AppStart.call;
import static com.mirarel.app.AppStart.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import d.a.d.a.m;

/** The shareApp and loginOther calls through the share/sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {

    @Before
    public void start() {
        // The second argument is false here; SplashTest passes its listen flag in this position.
        AppStart.launch(null, false);
    }

    private static void install(String cls, IntentFilter filter) {
        // The package name is everything before the last dot, so "org.mail.Send" gives package
        // "org.mail" and class "org.mail.Send".
        ComponentName cn = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The component has to exist before a filter can be attached to it; the if-not-present
        // form lets a repeated install of the same class reuse the entry.
        pm.addActivityIfNotPresent(cn);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** The ACTION_SEND intent inside the chooser that was started. */
    private static Intent shared() {
        // getNextStartedActivity consumes the entry, so consecutive calls to shared read the
        // shares in the order they were started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesGoToTheShareSheet() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        // With no app taking ACTION_SEND of any type there is no share target, and
        // shareNoAppTakesIsAnError shows the call then returns -1.
        install("org.mail.Send", send);

        assertEquals(1, call("shareApp", parse("{\"action\":\"url\",\"share_media\":\"weiChat\",\"title\":\"T\","
                + "\"content\":\"C\",\"share_url\":\"http://h.example/p\"}")));
        Intent web = shared();
        assertEquals("WEIXIN", web.getStringExtra("platform"));
        assertEquals("T", web.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text extra joins content and share_url with a newline, and the clip data carries the
        // launcher icon as an android.resource URI.
        assertEquals("C\nhttp://h.example/p", web.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("android.resource://com.mirarel.app/" + R.mipmap.ic_launcher, web.getClipData().getItemAt(0).getUri().toString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // no share_url, title or content: the default link and text
        assertEquals(1, call("shareApp", parse("{\"action\":\"url\",\"share_media\":\"nosuch\",\"share_url\":\"\"}")));
        web = shared();
        // An unknown share_media does not fail the share; it falls back to the platform extra
        // checked here.
        assertEquals("QQ", web.getStringExtra("platform"));
        assertTrue(web.getStringExtra(Intent.EXTRA_TEXT).endsWith("汽摩配的传递者\nhttp://www.app-host.example/api/home/index/download"));

        // The image sits in the cache directory, so the file provider maps it to the
        // cache/part.jpg content URI that the last assertion expects.
        File file = new File(activity.getCacheDir(), "part.jpg");
        assertTrue(file.createNewFile());
        assertEquals(1, call("shareApp", parse("{\"action\":\"img\",\"content\":\"C\",\"share_media\":\"whatsapp\",\"img\":\"" + file + "\"}")));
        Intent image = shared();
        assertEquals("WHATSAPP", image.getStringExtra("platform"));
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("content://com.mirarel.app.fileprovider/cache/part.jpg"), image.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareNoAppTakesIsAnError() throws Exception {
        // A remote image URL with no installed send target returns -1 and starts no activity at
        // all.
        assertEquals(-1, call("shareApp", parse("{\"action\":\"img\",\"img\":\"https://h.example/a.jpg\",\"share_media\":\"QQ\"}")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(-1, call("shareApp", parse("{\"action\":\"url\",\"share_media\":\"QQ\"}")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
    }

    @Test
    public void loginOtherGoesThroughThePlatformApp() throws Exception {
        // With no app installed for the login type, the call replies at once with login_result
        // error.
        assertEquals("{login_result=error}", call("loginOther", parse("{\"login_type\":\"facebook\"}")).toString());

        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.tencent.mobileqq.Main", main);
        // The loop runs once per result code, so the success reply and the cancel reply are both
        // checked from the same installed app.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // A one-element array lets the anonymous callback store the reply, because captured
            // locals must be effectively final.
            Map<?, ?>[] reply = new Map[1];
            // The reply comes only after the activity result, so the test passes its own callback
            // here and reads reply[0] later.
            activity.f().invokeMethod("FlutterActivity", "loginOther", parse("{\"login_type\":\"QQ\"}"), new m.d_2() {
                public void a(Object result) {
                    reply[0] = (Map<?, ?>) result;
                }

                public void a(String code, String message, Object details) {
                }

                public void a() {
                }
            });
            Intent auth = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.tencent.mobileqq.Main", auth.getComponent().getClassName());
            // No reply may arrive before the sign-in activity returns.
            assertNull(reply[0]);
            shadowOf(activity).receiveResult(auth, resultCode, new Intent().putExtra("uid", "u7"));
            // The reply is only seen after AppStart.idle runs, so it must come before reply[0] is
            // read.
            AppStart.idle(0);
            boolean ok = resultCode == Activity.RESULT_OK;
            // RESULT_OK gives success with the uid taken from the result intent; RESULT_CANCELED
            // gives cancel and no uid.
            assertEquals(ok ? "success" : "cancel", reply[0].get("login_result"));
            assertEquals(ok ? "u7" : null, reply[0].get("uid"));
        }
    }
}
