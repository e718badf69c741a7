// Stand-in for the native effect decoder: "preloads" an effect by reading its file header for the play length (WAV
// header, else the file size at 128 kbit/s) and answers onAudioEffectPreload with 0, or -1 for an unreadable file.
package com.netease.nrtc.voice.effect;

import com.netease.nrtc.voice.VoiceEngineCallback;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioEffectLoader {
    private final VoiceEngineCallback callback;
    private final Map<Integer, Long> durations = new ConcurrentHashMap<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "nrtc-effect-loader");
        thread.setDaemon(true);
        return thread;
    });

    private AudioEffectLoader(VoiceEngineCallback callback) {
        this.callback = callback;
    }

    public static AudioEffectLoader create(VoiceEngineCallback callback) {
        return new AudioEffectLoader(callback);
    }

    public void preload(int id, String path) {
        loader.execute(() -> {
            int result = 0;
            try {
                durations.put(id, readDurationMs(path));
            } catch (IOException e) {
                durations.remove(id);
                result = -1;
            }
            callback.onAudioEffectPreload(id, result);
        });
    }

    public void release() {
        durations.clear();
        loader.shutdownNow();
    }

    /** Play length of a preloaded effect in ms, -1 when it is not loaded. */
    public long getDurationMs(int id) {
        Long duration = durations.get(id);
        return duration == null ? -1L : duration;
    }

    /** Play length of an audio file in ms: from the WAV header, else estimated from the size at 128 kbit/s. */
    public static long readDurationMs(String path) throws IOException {
        File file = new File(path == null ? "" : path);
        if (!file.isFile() || !file.canRead() || file.length() == 0) {
            throw new IOException("unreadable audio file: " + path);
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return file.length() / 16;
            }
            in.readInt();
            in.readFully(id);
            long byteRate = 0;
            while (true) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    in.skipBytes((int) size - 12);
                } else if (chunk.equals("data")) {
                    if (byteRate == 0) {
                        throw new IOException("no WAV format before the data: " + path);
                    }
                    return Math.min(size, file.length()) * 1000 / byteRate;
                } else {
                    in.skipBytes((int) size);
                }
            }
        } catch (EOFException e) {
            throw new IOException("truncated WAV file: " + path, e);
        }
    }
}
