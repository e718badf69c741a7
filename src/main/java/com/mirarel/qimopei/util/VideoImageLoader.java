/*
 * A background thread takes a frame near the start of a video path or URL with
 * MediaMetadataRetriever and writes it as a JPEG at quality 90 into the cache directory. The
 * callback then receives the file's absolute path, or the exception, through a main-thread
 * Handler.
 */
package com.mirarel.qimopei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Takes the first frame of a video (file path or http(s) URL) off the main thread and saves it as a JPEG
 * in the app's cache. The callback runs on the main thread.
 */
public class VideoImageLoader {

    public interface Callback {
        void onSuccess(String imageUrl);

        void onError(Exception e);
    }

    private final Context context;
    private final String videoUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoImageLoader(Context context, String videoUrl) {
        // Keeps the application context, so a loader still running on its thread does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        this.videoUrl = videoUrl;
    }

    public void load(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Catches every Exception, so runtime errors such as a bad data source or a null
                // videoUrl reach onError instead of ending the thread.
                try {
                    final String path = saveFrame();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(path);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private String saveFrame() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
                // A network URL goes through the overload that takes request headers (none here);
                // anything else is treated as a local path.
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoUrl);
            }
            frame = retriever.getFrameAtTime(0);
        } finally {
            // Released before the null check, so the retriever is freed on every path, including a
            // thrown exception.
            retriever.release();
        }
        if (frame == null) {
            throw new IOException("no frame in " + videoUrl);
        }
        // The name comes from the URL's hash, so the same URL overwrites the same file; for
        // example, a hash of -1 gives video_ffffffff.jpg.
        File out = new File(context.getCacheDir(), "video_" + Integer.toHexString(videoUrl.hashCode()) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out.getAbsolutePath();
    }
}
