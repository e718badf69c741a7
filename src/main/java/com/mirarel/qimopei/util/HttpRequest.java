/*
 * Collects a URL, query parameters, form fields and headers, then sends the request with
 * HttpURLConnection on a new background thread and posts the body, decoded as UTF-8, back to the
 * main thread. Query parameters are encoded when the URL is built, while form values are written
 * as stored. Any I/O or runtime failure gives a null response, including an error status of 400 or
 * above, which makes getInputStream throw.
 */
package com.mirarel.qimopei.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asynchronous HTTP request: a form POST when it has post fields, otherwise a GET.
 * The callback runs on the main thread with the response body, or null on failure.
 */
public class HttpRequest {

    public interface Callback {
        void onResponse(String response);
    }

    private static final String TAG = "HttpRequest";

    private final String url;
    private final Callback callback;
    /**
     * Insertion-ordered maps keep parameters in the order they were added; adding a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> posts = new LinkedHashMap<>();
    private final Map<String, String> gets = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Adds a form field. The value goes into the body as given: callers encode what needs it
     * (uploadErrorLog URL-encodes the free-text log; the other fields are plain values).
     */
    public void addPost(String key, String value) {
        posts.put(key, value);
    }

    public void addIntParam(String key, int value) {
        addPost(key, String.valueOf(value));
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /** Adds a query parameter, URL-encoded here: no caller encodes them and a raw value may break the request line. */
    public void addGet(String key, String value) {
        gets.put(key, value);
    }

    /**
     * Each call starts a fresh thread and a fresh connection, so calling it twice sends the
     * request twice.
     */
    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = request();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body);
                    }
                });
            }
        }).start();
    }

    private String request() {
        HttpURLConnection conn = null;
        try {
            StringBuilder target = new StringBuilder(url);
            for (Map.Entry<String, String> e : gets.entrySet()) {
                target.append(target.indexOf("?") < 0 ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            conn = (HttpURLConnection) new URL(target.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (!posts.isEmpty()) {
                // Set before the custom headers, so a header added with addHeader under the same
                // name overrides it.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (!posts.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : posts.entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                }
                // The method and output mode must be set before getOutputStream, which opens the
                // connection and sends the headers.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads until read returns -1; with a non-empty buffer it never returns 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request failed: " + url, e);
            // A null url also ends up here, because the StringBuilder throws NullPointerException.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        // A null key or value is sent as an empty string.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
