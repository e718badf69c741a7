// Stand-in for the native local recorder (encoders and muxer): each recording becomes a WAV file (16 kHz mono PCM,
// silent, as long as the recording ran) under the directory it is given; an AV recording keeps only this audio track.
package com.netease.nrtc.rec;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileRecorder implements Recorder {
    private static final int SAMPLE_RATE = 16000;
    private static final long LOW_SPACE_BYTES = 100L * 1024 * 1024;

    private RecordListener listener;
    private MediaSource source;
    private File directory;
    private long nextTarget = 1L;
    // uid -> start time (ns) of its AV recording
    private final Map<Long, Long> avRecordings = new HashMap<>();
    private long audioStart = -1L;

    // Every recording is written in the one format above, whatever the mode.
    @Override
    public void setAudioRecordMode(int mode) {
    }

    @Override
    public synchronized boolean init(RecordListener listener, MediaSource source, String directory) {
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        this.listener = listener;
        this.source = source;
        this.directory = dir;
        return true;
    }

    @Override
    public synchronized boolean startAVRecording(long uid) {
        if (directory == null || avRecordings.containsKey(uid) || !checkSpace()) {
            return false;
        }
        if (!source.attachRecorder(uid, nextTarget++)) {
            return false;
        }
        avRecordings.put(uid, System.nanoTime());
        return true;
    }

    @Override
    public synchronized boolean stopAVRecording(long uid) {
        Long start = avRecordings.remove(uid);
        if (start == null) {
            return false;
        }
        source.attachRecorder(uid, 0L);
        listener.onAVRecordingCompletion(uid, write(uid + "-" + System.currentTimeMillis(), start));
        return true;
    }

    @Override
    public synchronized boolean startAudioRecording() {
        if (directory == null || audioStart >= 0 || !checkSpace()) {
            return false;
        }
        audioStart = System.nanoTime();
        return true;
    }

    @Override
    public synchronized boolean stopAudioRecording() {
        if (audioStart < 0) {
            return false;
        }
        long start = audioStart;
        audioStart = -1L;
        listener.onAudioRecordingCompletion(write("audio-" + System.currentTimeMillis(), start));
        return true;
    }

    @Override
    public synchronized void stopAll() {
        for (Long uid : new ArrayList<>(avRecordings.keySet())) {
            stopAVRecording(uid);
        }
        stopAudioRecording();
    }

    /** Warns the listener below 100 MiB free; false when the directory is full. */
    private boolean checkSpace() {
        long free = directory.getUsableSpace();
        if (free < LOW_SPACE_BYTES) {
            listener.onLowStorageSpaceWarning(free);
        }
        return free > 0;
    }

    /** Writes the recording as a WAV file of startNanos' duration; returns its path, or null when it failed. */
    private String write(String name, long startNanos) {
        File file = new File(directory, name + ".wav");
        long dataSize = (System.nanoTime() - startNanos) / 1000000L * SAMPLE_RATE / 1000 * 2;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) dataSize));
            for (long i = 0; i < dataSize; i++) {
                out.write(0);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
