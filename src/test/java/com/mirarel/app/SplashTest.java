/*
 * Checks the showStartIMage splash flow against a LocalServer that serves the startup-diagram JSON
 * and an image. It covers when the countdown shows, what taps on the logo and the countdown do,
 * and how the splash ends when no image comes. setUp points AppConfig.CS_URL at the server and
 * tearDown restores the saved value. until calls AppStart.idle in 20 ms steps while polling a
 * condition, and toasts keeps only the toast lines from drain.
 */
package com.mirarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The showStartIMage call against a local content server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static final String DIAGRAM = "/api/v1/getStartupDiagram";
    /**
     * This is read when the instance is built, before setUp replaces it, so tearDown can put the
     * usual URL back.
     */
    private final String csUrl = AppConfig.CS_URL;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        AppConfig.CS_URL = server.url("");
        server.put("/img.jpg", LocalServer.jpeg(40, 30));
        // The one entry's image points back at the server, with isjump 1 and company_id 7, which
        // the tap test expects in the eventNews event.
        server.put(DIAGRAM, "{\"code\":1,\"msg\":\"\",\"time\":\"\",\"data\":[{\"image\":\"" + server.url("/img.jpg") + "\",\"isjump\":1,\"company_id\":7}]}");
    }

    @After
    public void tearDown() {
        server.close();
        AppConfig.CS_URL = csUrl;
    }

    private static MainActivity start(boolean listen) {
        AppStart.launch(null, listen);
        // The city is sent as a query parameter, as the request URI assertion shows.
        AppStart.call("showStartIMage", Map.of("city", "Shanghai"), 0);
        return AppStart.activity;
    }

    /** Lets time pass until {@code done} or {@code ms} have passed. */
    private static boolean until(BooleanSupplier done, long ms) {
        // The condition is checked before each step and once after the loop. A limit of 200
        // therefore allows at most 10 steps, and a condition met on the last step still counts.
        for (long waited = 0; !done.getAsBoolean() && waited < ms; waited += 20) AppStart.idle(20);
        return done.getAsBoolean();
    }

    private static List<String> toasts() {
        return AppStart.drain().stream().filter(s -> s.startsWith("toast")).collect(Collectors.toList());
    }

    @Test
    public void imageShowsAndTapsGoToTheCompany() {
        MainActivity a = start(true);
        ImageView logo = a.findViewById(R.id.img_logo);
        // The countdown becomes visible only after the diagram has been fetched.
        assertTrue(until(() -> a.countdownView.getVisibility() == View.VISIBLE, 3000));
        assertEquals(DIAGRAM + "?city=Shanghai", server.requests.get(0).uri);
        // The countdown's background must come from the round_black drawable.
        assertEquals(R.drawable.round_black, shadowOf(a.findViewById(R.id.countdown_bg).getBackground()).getCreatedFromResId());
        assertEquals("5", a.countdownView.getText().toString());
        // Two taps yield a single toast and a single company event, so the repeated tap adds
        // nothing.
        logo.performClick();
        logo.performClick();
        assertEquals(List.of("toast " + a.getString(R.string.please_tocompany)), toasts());
        assertEquals(List.of(Map.of("action", "company", "title", "", "company_id", "7", "isjump", "1")), AppStart.events.get("eventNews"));
        assertEquals(1500, a.countdownView.getTimes());
        a.countdownView.performClick(); // under 4 s left: ends now
        assertTrue(until(() -> a.rootLayout.getVisibility() == View.GONE, 200));
        // The logo's bitmap is 40 wide, matching the 40x30 JPEG the server serves.
        assertTrue(until(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 40, 3000));
    }

    @Test
    public void countdownTapLeavesOneSecondAndTheCompanyWaitsForCheckNews() {
        // With listen false, the company tap is held back. It reaches eventNews only after the
        // listener is added and the news checkNews call is made.
        MainActivity a = start(false);
        assertTrue(until(() -> a.countdownView.getVisibility() == View.VISIBLE, 3000));
        // Tapping with more time left cuts the countdown to 1000.
        a.countdownView.performClick();
        assertEquals(1000, a.countdownView.getTimes());
        a.findViewById(R.id.img_logo).performClick();
        AppStart.listen("eventNews");
        AppStart.call("news", Map.of("action", "checkNews"));
        assertEquals(List.of(Map.of("action", "company", "title", "", "company_id", "7", "isjump", "1")), AppStart.events.get("eventNews"));
        assertTrue(until(() -> a.rootLayout.getVisibility() == View.GONE, 1100));
    }

    @Test
    public void noImageCutsTheCountdown() throws Exception {
        // An empty data array and a non-JSON body are both treated as no image.
        for (String body : new String[]{"{\"code\":1,\"msg\":\"\",\"time\":\"\",\"data\":[]}", "<html>busy</html>"}) {
            server.put(DIAGRAM, body);
            MainActivity a = start(true);
            // The countdown drops to 1000 or less and stays hidden.
            assertTrue(until(() -> a.countdownView.getTimes() <= 1000, 3000));
            assertEquals(View.GONE, a.countdownView.getVisibility());
            assertTrue(until(() -> a.rootLayout.getVisibility() == View.GONE, 1100));
        }
        // An unreachable server ends the splash within 500 ms.
        AppConfig.CS_URL = LocalServer.deadUrl(); // server down: ends at once
        MainActivity a = start(true);
        assertTrue(until(() -> a.rootLayout.getVisibility() == View.GONE, 500));
    }
}
