/*
 * Runs a JDK HttpServer on an ephemeral loopback port. Tests register a body per path with put,
 * and one context on "/" records every request into requests and answers with that body or 404.
 * Tests then read requests, with first waiting for the earliest one to arrive. Static helpers give
 * a URL that refuses connections, parse form bodies and build the test JPEG.
 */
package com.mirarel.app;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A test HTTP server on 127.0.0.1: answers each path with the body put for it (else 404) and keeps the requests. */
public class LocalServer implements AutoCloseable {
    public static class Request {
        public String method, uri, body;
        public Headers headers;
    }

    /**
     * Filled from the server's handler threads while tests read it, hence the copy-on-write list.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path reaches this one handler because "/" matches all of them. The request body is
        // read fully before replying.
        server.createContext("/", exchange -> {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.uri = exchange.getRequestURI().toString();
            r.headers = exchange.getRequestHeaders();
            r.body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(r);
            // The lookup uses only the path, so a query string does not change which body is
            // served.
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpExchange there is no response body, as in the 404 case.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void put(String path, String body) throws IOException {
        bodies.put(path, body.getBytes("UTF-8"));
    }

    public void put(String path, byte[] body) {
        bodies.put(path, body);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** The first request, waiting for it up to 3 s. */
    public Request first() {
        // Polls every 20 ms through AppStart.idle, which also lets the app's main looper run. If
        // no request arrives within 3000 ms, get(0) throws IndexOutOfBoundsException.
        for (int waited = 0; requests.isEmpty() && waited < 3000; waited += 20) AppStart.idle(20);
        return requests.get(0);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** A URL on this machine that nobody answers. */
    public static String deadUrl() throws IOException {
        // Port 0 picks a free port. The socket closes on return, so connections to it are refused
        // unless something else binds it meanwhile.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Fields of a form body. */
    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            // The limit of 2 keeps any later = inside the value. An empty body, or a pair without
            // =, throws ArrayIndexOutOfBoundsException on kv[1].
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    /** A w x h JPEG at quality 100: the top-left quarter blue, the rest red. */
    public static byte[] jpeg(int w, int h) {
        int[] pixels = new int[w * h];
        // Pixel i sits at column i % w and row i / w. For 400x300, blue covers columns 0 to 199
        // and rows 0 to 149.
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % w < w / 2 && i / w < h / 2 ? Color.BLUE : Color.RED;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
