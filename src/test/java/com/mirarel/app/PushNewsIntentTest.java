/*
 * Covers how push payloads, the jpush method and app_intent reach the channel's listeners. News
 * carried in the cn.jpush.android.EXTRA extra is held until a checkNews call. It is sent as an
 * eventNews event at once only when it arrives through onNewIntent while the listener is
 * registered. assertNews compares the whole event list, so each test also checks that nothing was
 * sent twice. The jpush and app_intent tests read the push preferences and the launch intent's
 * extras and URI parts.
 */
package com.mirarel.app;

import static com.mirarel.app.AppStart.call;
import static com.mirarel.app.AppStart.events;
import static com.mirarel.app.AppStart.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNewsIntentTest {
    private static final String NEWS = "{\"action\":\"news\",\"news_url_en\":\"http://n/en\",\"news_url\":\"http://n/zh\",\"title\":\"T1\"}";

    /**
     * Builds an intent carrying extra as the raw push payload, plus a title extra.
     */
    private static Intent push(String extra) {
        return new Intent().putExtra("cn.jpush.android.EXTRA", extra).putExtra("title", "T1");
    }

    private static Intent news() {
        // The payload says "type":"news", while the resulting event says "action":"news" and takes
        // its title from the intent; client_id is not passed on.
        return push("{\"type\":\"news\",\"news_url\":\"http://n/zh\",\"news_url_en\":\"http://n/en\",\"client_id\":\"9\"}");
    }

    /**
     * Compares every eventNews event in order against the given JSON; no arguments means no event
     * was sent.
     */
    private static void assertNews(String... json) throws Exception {
        List<Object> expected = new ArrayList<>();
        for (String one : json) expected.add(parse(one));
        assertEquals(expected, events.get("eventNews"));
    }

    @Test
    public void jpushAliasResumesPushAndSetsTheAlias() throws Exception {
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        // Marked as stopped before launch, so the alias call can be seen resuming push.
        push.edit().putBoolean("stopped", true).commit();
        AppStart.launch(null, true);
        assertEquals(0, call("jpush", parse("{\"action\":\"alias\",\"alias\":\"u42\"}")));
        assertFalse(push.getBoolean("stopped", true));
        assertEquals("u42", push.getString("alias", null));
        push.edit().putBoolean("stopped", true).commit();
        // A non-alias action still replies 0 but leaves both the stopped flag and the stored alias
        // unchanged.
        assertEquals(0, call("jpush", parse("{\"action\":\"tags\",\"alias\":\"x\"}")));
        assertTrue(push.getBoolean("stopped", false));
        assertEquals("u42", push.getString("alias", null));
    }

    @Test
    public void pushAtStartWaitsForCheckNews() throws Exception {
        AppStart.launch(news(), true);
        assertNews();
        // checkNews replies with its own arguments and delivers the news held since launch.
        assertEquals(parse("{\"action\":\"checkNews\"}"), call("news", parse("{\"action\":\"checkNews\"}")));
        assertNews(NEWS);
        // A second checkNews sends nothing, because the held push was cleared.
        call("news", parse("{\"action\":\"checkNews\"}"));
        assertEquals(1, events.get("eventNews").size());
    }

    @Test
    public void pushOnNewIntentWithAndWithoutListener() throws Exception {
        AppStart.launch(null, true);
        AppStart.controller.newIntent(news());
        assertNews(NEWS);
        call("news", parse("{\"action\":\"checkNews\"}"));
        assertEquals(1, events.get("eventNews").size());

        // Relaunched with false, and the eventNews listener added only after the intent arrives.
        // The news is held rather than sent, until checkNews.
        AppStart.launch(null, false);
        AppStart.controller.newIntent(news());
        AppStart.listen("eventNews");
        assertNews();
        call("news", parse("{\"action\":\"checkNews\"}"));
        assertNews(NEWS);
    }

    @Test
    public void testNewsAndNonJsonExtras() throws Exception {
        // A payload that is not JSON produces no news, even after checkNews.
        AppStart.launch(push("not json"), true);
        call("news", parse("{\"action\":\"checkNews\"}"));
        assertNews();
        assertEquals(parse("{\"action\":\"testNews\"}"), call("news", parse("{\"action\":\"testNews\"}")));
        // testNews sends a fixed sample news event, whatever intent the app started with.
        assertNews("{\"news_url_en\":\"http://www.baidu.com\",\"action\":\"news\",\"news_url\":\"http://wap.baidu.com\",\"title\":\"测试新闻\"}");
    }

    @Test
    public void appIntentRepliesExtrasAndUriOnce() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://host.example:8080/p/q?name=x"))
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7).putExtra("cn.jpush.android.CONNECTION_CHANGE", true).putExtra("k", "v");
        AppStart.launch(intent, true);
        // Every extra is turned into a string, and the URI parts sit alongside it, with the port
        // under the key post.
        assertEquals(parse("{\"cn.jpush.android.NOTIFICATION_ID\":\"7\",\"cn.jpush.android.CONNECTION_CHANGE\":\"true\",\"k\":\"v\","
                + "\"action\":\"intent\",\"name\":\"x\",\"scheme\":\"myapp\",\"host\":\"host.example\",\"post\":\"8080\",\"path\":\"/p/q\","
                + "\"query\":\"name=x\"}"), call("app_intent", null));
        // The first call consumes the intent, so the second gets an empty map.
        assertEquals(Collections.emptyMap(), call("app_intent", null));
    }
}
