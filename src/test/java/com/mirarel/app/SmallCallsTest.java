/*
 * Checks the smaller channel calls against a launched activity: toast, Log, showLog and hideLog,
 * tell, swipeLanguage and the ex_call dispatcher. drain returns what the harness recorded since
 * the previous drain, such as toasts, started activities and stopped services. That is why start
 * drains once right after launch. exCall wraps ex_call, whose reply is a JSON string.
 * launcherBadge registers a fake launcher receiver and reads the badge counts broadcast to it.
 */
package com.mirarel.app;

import static com.mirarel.app.AppStart.call;
import static com.mirarel.app.AppStart.drain;
import static com.mirarel.app.AppStart.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.xl.game.service.MyService;

import lib.tools.core.util.LogViewUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallCallsTest {

    @Before
    public void start() {
        // The listen argument is true here, unlike in ShareLoginTest.
        AppStart.launch(null, true);
        // Clears what launch recorded, so each test's first drain holds only its own calls.
        drain();
    }

    private static JSONObject exCall(String action, String args) throws Exception {
        // JSONObject.quote sends args as a JSON string inside the outer object. For example,
        // action memory with args {} becomes {"action":"memory","args":"{}"}. The reply string is
        // then parsed back into an object.
        return new JSONObject((String) call("ex_call", parse("{\"action\":\"" + action + "\",\"args\":" + JSONObject.quote(args) + "}")));
    }

    @Test
    public void repliesThroughTheChannel() throws Exception {
        assertEquals(1, call("toast", "hello"));
        assertEquals(Arrays.asList("toast hello"), drain());
        assertEquals(1, call("Log", "from dart"));
        assertEquals("from dart", ShadowLog.getLogsForTag("flutter").get(0).msg);
        // A method name the app does not handle answers AppStart.NOT_IMPLEMENTED.
        assertEquals(AppStart.NOT_IMPLEMENTED, call("nosuch", null));
    }

    @Test
    public void showLogLaysTheAppLogOverTheActivity() {
        View decor = AppStart.activity.getWindow().getDecorView();
        assertEquals(1, call("showLog", null));
        // The overlay is found by its tag on the decor view, and its texts must include the log
        // line written at launch.
        assertTrue(AppStart.texts(decor.findViewWithTag(LogViewUtil.VIEW_TAG)).contains("MainActivity: 程序启动"));
        assertEquals(1, call("hideLog", null));
        assertNull(decor.findViewWithTag(LogViewUtil.VIEW_TAG));
    }

    @Test
    public void tellDialsOrToastsTelError() throws Exception {
        // tell returns 0 whether it dials or not, so only the recorded lines tell the cases apart;
        // a number starts ACTION_DIAL with a tel: URI.
        assertEquals(0, call("tell", parse("{\"tel\":\"10086\"}")));
        assertEquals(Arrays.asList("startActivity action=android.intent.action.DIAL data=tel:10086 type=null extras={}"), drain());
        assertEquals(0, call("tell", parse("{\"tel\":\"\"}")));
        // An empty tel and a missing tel both give the empty-number toast, in English while no
        // language has been switched.
        assertEquals(0, call("tell", parse("{}")));
        assertEquals(Arrays.asList("toast The phone number is empty", "toast The phone number is empty"), drain());
    }

    @Test
    public void swipeLanguageSwitchesAndSavesIt() throws Exception {
        // Switching to zh changes the same toast's text and saves the choice; clearing the field
        // before loadPreferences proves the value came back from storage.
        assertEquals(0, call("swipeLanguage", parse("{\"language\":\"zh\"}")));
        call("tell", parse("{}"));
        assertEquals(Arrays.asList("toast 电话号码为空"), drain());
        AppConfig.language = null;
        AppConfig.loadPreferences(AppStart.activity);
        assertEquals("zh", AppConfig.language);
        // A language of fr gives the English toast again.
        call("swipeLanguage", parse("{\"language\":\"fr\"}"));
        call("tell", parse("{}"));
        assertEquals(Arrays.asList("toast The phone number is empty"), drain());
    }

    @Test
    public void exCallStartActivity() throws Exception {
        // checkActivities(true) makes starting an unresolvable intent throw, which the
        // no.such.ACTION case below relies on.
        shadowOf(AppStart.activity.getApplication()).checkActivities(true);
        File file = new File(AppStart.activity.getFilesDir(), "a.pdf");
        assertEquals("{}", exCall("startActivity", "{\"action\":\"android.intent.action.VIEW\",\"packageName\":\"com.mirarel.app\","
                + "\"className\":\"com.mirarel.app.WebViewActivity\",\"type\":\"application/pdf\",\"data\":\"file://" + file + "\",\"extras\":{\"k\":\"v\"}}").toString());
        assertEquals(Arrays.asList("startActivity com.mirarel.app.WebViewActivity action=android.intent.action.VIEW "
                + "data=content://com.mirarel.app.fileprovider/files/a.pdf type=application/pdf extras={k=v}"), drain());
        // A failed start replies with action error, the exception's simple name under catch, and
        // its message under msg.
        JSONObject error = exCall("startActivity", "{\"action\":\"no.such.ACTION\"}");
        assertEquals("error", error.get("action"));
        assertEquals("ActivityNotFoundException", error.get("catch"));
        assertTrue(error.getString("msg").contains("no.such.ACTION"));
    }

    /** A launcher that takes the badge broadcast; returns the count of the last one sent to it (-1: none). */
    private static int launcherBadge() {
        ComponentName receiver = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(AppStart.activity.getPackageManager());
        pm.addReceiverIfNotPresent(receiver);
        // The filter is added only when none exists, so repeated calls do not stack filters on the
        // receiver.
        if (pm.getIntentFiltersForReceiver(receiver).isEmpty()) {
            pm.addIntentFilterForReceiver(receiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        }
        int count = -1;
        // Every broadcast sent so far is scanned and the last one aimed at the launcher package
        // wins; the result is -1 if there is none or it has no badge_count.
        for (Intent sent : shadowOf(AppStart.activity.getApplication()).getBroadcastIntents()) {
            if (receiver.getPackageName().equals(sent.getPackage())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void notificationNumShowsTheCountOnTheLauncherBadge() throws Exception {
        // The receiver is registered before any badge is sent, so the service's broadcast can be
        // matched to it.
        launcherBadge();
        MyService.badgeCount = 8;
        // Starting with a count of 8 raises it to 9 and starts the service; the second start
        // below, at 9, resets the count to 0.
        exCall("notificationNum", "{\"action\":\"start\"}");
        assertEquals(9, MyService.badgeCount);
        // The service is built from the intent that was started, and create plus startCommand run
        // it, which sends the badge of 9.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, shadowOf(AppStart.activity.getApplication()).getNextStartedService());
        service.create().startCommand(0, 1);
        assertEquals(9, launcherBadge());
        exCall("notificationNum", "{\"action\":\"start\"}");
        assertEquals(0, MyService.badgeCount);
        assertEquals("{}", exCall("notificationNum", "{\"action\":\"stop\"}").toString());
        assertTrue(drain().contains("stopService com.xl.game.service.MyService action=null data=null type=null extras={}"));
        // Destroying the service sends a badge of 0 to the launcher.
        service.destroy();
        assertEquals(0, launcherBadge());
    }

    @Test
    public void otherExCalls() throws Exception {
        // No badge has been sent yet, so the count is -1.
        assertEquals(-1, launcherBadge());
        assertEquals("{}", exCall("BadgerTest", "{}").toString());
        // BadgerTest sends a badge of 20.
        assertEquals(20, launcherBadge());
        JSONObject memory = exCall("memory", "{}");
        // memory is an Integer, while the other figures are read as doubles and checked for
        // maxMemory >= totalMemory and freeMemory > 0.
        assertTrue(memory.get("memory") instanceof Integer);
        assertTrue(memory.getDouble("maxMemory") >= memory.getDouble("totalMemory") && memory.getDouble("freeMemory") > 0);
        assertEquals("{\"action\":\"error\",\"msg\":\"not action\"}", exCall("nosuch", "{}").toString());
        // Args that are not JSON produce a JSONException error reply rather than a thrown
        // exception.
        JSONObject bad = exCall("memory", "not json");
        assertEquals("JSONException", bad.get("catch"));
        assertEquals("error", bad.get("action"));
    }
}
