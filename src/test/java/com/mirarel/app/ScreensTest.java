/*
 * Tests channel methods that open screens, download an update, grab a video frame and control a
 * foreground service. Each test starts from a fresh launch with the log drained. product calls
 * app_product with a reply callback and builds ProductInfoActivity from the captured intent. It
 * then lets the given action end that screen and passes the result back to MainActivity, so the
 * reply is delivered. downloadApk shows a dialog, and confirming it fetches the file from a
 * LocalServer and starts an installer intent for it.
 */
package com.mirarel.app;

import static com.mirarel.app.AppStart.call;
import static com.mirarel.app.AppStart.drain;
import static com.mirarel.app.AppStart.parse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirarel.qimopei.service.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import d.a.d.a.m;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void start() {
        AppStart.launch(null, true);
        drain();
    }

    /** app_product, then the product screen ends through {@code end}; the reply the call gets. */
    private static Object product(java.util.function.Consumer<Activity> end) throws Exception {
        // Starts as NO_REPLY, so a call that never replies is distinguishable from a null reply.
        Object[] reply = {AppStart.NO_REPLY};
        // Invokes the method with a callback instead of using AppStart.call, so the reply, sent
        // only after the product screen returns, can be captured.
        AppStart.activity.f().invokeMethod("FlutterActivity", "app_product", parse("{\"url\":\"http://p.example/1\",\"name\":\"Pad\","
                + "\"share_url\":\"s\",\"company_account\":\"a7\",\"company_id\":\"c7\",\"main_img\":\"i\"}"), new m.d_2() {
            // Only this override stores the result; the other two ignore theirs, which leaves
            // NO_REPLY.
            public void a(Object result) {
                reply[0] = result;
            }

            public void a(String code, String message, Object details) {
            }

            public void a() {
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(AppStart.activity).getNextStartedActivityForResult();
        // The product screen must be started for a result with request code 1002, with the company
        // id passed on.
        assertEquals(1002, started.requestCode);
        assertEquals("c7", started.intent.getStringExtra("company_id"));
        Activity screen = Robolectric.buildActivity(ProductInfoActivity.class, started.intent).setup().get();
        assertEquals("Pad", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        assertEquals("http://p.example/1", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        end.accept(screen);
        assertTrue(screen.isFinishing());
        // Robolectric does not carry results between activities by itself, so the screen's result
        // code and data are handed to MainActivity here. idle then runs the reply.
        shadowOf(AppStart.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppStart.idle(0);
        return reply[0];
    }

    @Test
    public void appProductRepliesWithTheScreensResult() throws Exception {
        // The company button replies with the company action and id; back replies with action
        // none.
        assertEquals(parse("{\"action\":\"company\",\"company_id\":\"c7\"}"), product(s -> s.findViewById(R.id.btn_company).performClick()));
        assertEquals(parse("{\"action\":\"none\"}"), product(Activity::onBackPressed));
    }

    @Test
    public void webViewActivityShowsUrlUnderTitle() throws Exception {
        // Replies 1 and starts VRWebViewActivity with the title and URL as extras.
        assertEquals(1, call("WebViewActivity", parse("{\"title\":\"VR\",\"url\":\"http://v.example/\"}"), 0));
        Intent intent = shadowOf(AppStart.activity.getApplication()).getNextStartedActivity();
        assertEquals(VRWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(VRWebViewActivity.class, intent).setup().get();
        assertEquals("VR", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        assertEquals("http://v.example/", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void downloadApkAsksThenDownloadsAndStartsTheInstaller() throws Exception {
        // Arbitrary bytes; the download is checked byte for byte against them.
        byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        try (LocalServer server = new LocalServer()) {
            server.put("/app.apk", apk);
            assertEquals(0, call("downloadApk", parse("{\"info\":\"Fixes\",\"url\":\"" + server.url("/app.apk") + "\"}")));
            // Only the dialog is shown at first; nothing is fetched until its positive button is
            // pressed.
            assertEquals(Arrays.asList("dialog New version | Fixes | []"), drain());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent installer = null;
            // The download finishes asynchronously, so this polls for up to 3 s, idling so the
            // installer start posted afterwards can run.
            for (int waited = 0; installer == null && waited < 3000; waited += 20) {
                AppStart.idle(20);
                installer = shadowOf(AppStart.activity.getApplication()).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            // The file is handed over as a FileProvider content URI with read permission granted,
            // not as a file path.
            assertEquals("content://com.mirarel.app.fileprovider/cache/update.apk", installer.getData().toString());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(apk, Files.readAllBytes(new File(AppStart.activity.getCacheDir(), "update.apk").toPath()));
        }
    }

    @Test
    public void videoImageIsAJpegOfTheFrameOrAnError() throws Exception {
        File video = new File(AppStart.activity.getCacheDir(), "clip.mp4");
        // The file only needs to exist; the frame comes from the registration below.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Robolectric's MediaMetadataRetriever decodes nothing: it gives the frames registered for a source.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        Map<?, ?> ok = (Map<?, ?>) call("app_get_video_img", parse("{\"url\":\"" + video + "\"}"));
        assertEquals("success", ok.get("type"));
        assertEquals(video.getPath(), ok.get("url"));
        byte[] jpeg = Files.readAllBytes(new File((String) ok.get("img")).toPath());
        // ffd8 is the JPEG start-of-image marker, so the saved image is a real JPEG.
        assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals("4x3", frame.getWidth() + "x" + frame.getHeight());
        // A path with no registered frame yields type error instead of throwing.
        Map<?, ?> error = (Map<?, ?>) call("app_get_video_img", parse("{\"url\":\"/nonexistent.mp4\"}"));
        assertEquals("error", error.get("type"));
    }

    @Test
    public void startAppServiceStartsAndStopsTheForegroundService() throws Exception {
        assertEquals(0, call("startAppService", parse("{\"is_start\":\"true\"}")));
        Intent intent = shadowOf(AppStart.activity.getApplication()).getNextStartedService();
        assertEquals(AppService.class.getName(), intent.getComponent().getClassName());
        // Creates and starts the service by hand, because Robolectric only records the start
        // intent.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
        assertEquals("Qimopei", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        // is_start "no" replies 0 and stops the same service.
        assertEquals(0, call("startAppService", parse("{\"is_start\":\"no\"}")));
        assertEquals(AppService.class.getName(), shadowOf(AppStart.activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
