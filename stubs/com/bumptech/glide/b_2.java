// Stand-in for the image loader (Glide, obfuscated entry b_2): placeholder at once, then the image read from an http(s) URL or a file path off the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/** Request manager: {@code a(Context)} = with, {@code a(String)} = load. */
public class b_2 {

    /** The last URL asked for each view, so a late answer for an older request is dropped. */
    private static final Map<ImageView, String> latest = new WeakHashMap<>();

    public static b_2 a(Context context) {
        return new b_2();
    }

    public c_2 a(String url) {
        return new c_2(url);
    }

    /** Request builder: {@code e(int)} = placeholder, {@code b()} = a display option, {@code a(ImageView)} = into. */
    public static class c_2 {
        private final String url;
        private int placeholder;

        c_2(String url) {
            this.url = url;
        }

        public c_2 e(int resId) {
            placeholder = resId;
            return this;
        }

        public c_2 b() {
            return this;
        }

        public void a(final ImageView view) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            latest.put(view, url);
            if (url == null) {
                return;
            }
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                final Bitmap bitmap = read(url);
                main.post(() -> {
                    if (bitmap != null && url.equals(latest.get(view))) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }).start();
        }
    }

    /**
     * Every request reads the image again: this stub has no memory or disk cache, unlike Glide.
     */
    private static Bitmap read(String url) {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            }
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        } catch (Exception e) {
            Log.w("Glide", "load failed: " + url, e);
            return null;
        }
    }
}
