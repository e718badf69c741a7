/*
 * Drives the app's HTTP-facing channel methods against a fresh LocalServer for each test, after
 * AppStart.launch has relaunched the app. Each test makes a call through AppStart.call, then reads
 * the server's recorded requests to check the method, URI, headers and form body. The crash-report
 * test instead throws an uncaught exception and checks that a report file lands in the cache. It
 * then points the JVM's HTTP proxy at the local server, so the upload the app makes on resume
 * arrives there and can be inspected.
 */
package com.mirarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** XConnect, ex_call HttpConnect and the crash-report upload, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        AppStart.launch(null, true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void xConnectPostsTheOtherFieldsAndRepliesWithTheBody() throws Exception {
        server.put("/x", "pong");
        // Copied into a mutable HashMap because the url entry is replaced further down, and a
        // Map.of map would throw on put. Only a and b are expected in the posted form, so url and
        // method must not be sent as fields.
        Map<String, Object> args = new HashMap<>(Map.of("url", server.url("/x"), "method", "post", "a", "1", "b", "x y"));
        assertEquals("pong", AppStart.call("XConnect", args));
        assertEquals("POST", server.requests.get(0).method);
        assertEquals(Map.of("a", "1", "b", "x y"), LocalServer.form(server.requests.get(0).body));
        // This port was bound and then released, so the connection is refused and XConnect is
        // expected to answer null rather than throw.
        args.put("url", LocalServer.deadUrl());
        assertNull(AppStart.call("XConnect", args));
    }

    @Test
    public void exCallHttpConnectSendsHeadersFieldsAndQuery() throws Exception {
        String args = new JSONObject().put("url", server.url("/h")).put("head", new JSONObject().put("X-Token", "t1"))
                .put("post", new JSONObject().put("f", "v")).put("get", new JSONObject().put("q", "a b")).toString();
        assertEquals("{}", AppStart.call("ex_call", Map.of("action", "HttpConnect", "args", args), 0));
        LocalServer.Request request = server.first();
        // The get object becomes the query string, with the space in "a b" form-encoded as +.
        assertEquals("/h?q=a+b", request.uri);
        assertEquals("t1", request.headers.getFirst("X-Token"));
        assertEquals(Map.of("f", "v"), LocalServer.form(request.body));
    }

    @Test
    public void crashReportIsUploadedOnTheNextResume() throws Exception {
        // An uncaught exception on a plain thread reaches the default uncaught-exception handler,
        // which is expected to write the report file checked below. join ensures that has finished
        // before the check.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        File report = new File(BaseApplication.cacheDir, BaseApplication.cacheFileName);
        assertTrue(report.isFile());
        // the report URL is fixed in the code: aim it at the local server
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        try {
            AppStart.controller.pause().resume();
            // A finished upload deletes the report, so its absence shows that the upload ran
            // during resume.
            assertFalse(report.exists());
            LocalServer.Request request = server.first();
            // Lets any follow-up work on the main thread run before checking that the activity was
            // not finished.
            AppStart.idle(200);
            assertFalse(AppStart.activity.isFinishing());
            assertEquals("http://app.report-host.example/app/qimopei/error.php", request.uri);
            Map<String, String> fields = LocalServer.form(request.body);
            assertTrue(fields.get("log").contains("IllegalStateException: boom"));
            assertEquals(Set.of("log", "version_name", "version_code", "package_name", "platform", "android_sdk", "brand", "model", "cpu_abi"), fields.keySet());
            assertEquals("com.mirarel.app", fields.get("package_name"));
            assertEquals("android", fields.get("platform"));
            assertEquals("1.0", fields.get("version_name"));
            assertEquals("1", fields.get("version_code"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
