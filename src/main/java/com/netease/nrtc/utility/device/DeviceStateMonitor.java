package com.netease.nrtc.utility.device;

import android.content.Context;

import com.netease.nrtc.base.Size;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Device and session state used to tune the call: audio quality, capture size and rate, bitrate, peer net type. */
public class DeviceStateMonitor {
    private static final DeviceStateMonitor INSTANCE = new DeviceStateMonitor();
    /**
     * Copy-on-write, so iterating works on a snapshot and listeners may change while being
     * notified.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final AudioState audioState = new AudioState();
    private Context context;
    private Size captureSize = new Size(640, 480);
    private int frameRate = 15;
    private int videoBitrate;
    private int peerNetType;

    public interface Listener {
        /** Camera availability changed; isSwitchMode when the capture is switched to another camera. */
        void onChange(boolean hasFront, boolean hasBack, boolean isSwitchMode);
    }

    public static class AudioState {
        public int channelCount = 1;
    }

    public static DeviceStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context) {
        // Keeps the application context so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public synchronized void stop() {
        // Capture size and frame rate survive stop(); only the context, bitrate and peer net type
        // are reset.
        context = null;
        videoBitrate = 0;
        peerNetType = 0;
    }

    /** add = true registers the listener, false removes it. */
    public void setListener(Listener listener, boolean add) {
        // Removing first means a listener is never registered twice; add = false on an unknown
        // listener does nothing.
        listeners.remove(listener);
        if (add) {
            listeners.add(listener);
        }
    }

    /** High-quality mode (music) sends stereo. */
    public synchronized void setAudioQuality(boolean highQuality, boolean highQualityMode) {
        audioState.channelCount = highQualityMode ? 2 : 1;
    }

    public AudioState getAudioState() {
        // Returns the shared object, not a copy.
        return audioState;
    }

    public synchronized void setPeerNetType(int netType) {
        peerNetType = netType;
    }

    public synchronized Size getCaptureSize() {
        // Returns the held Size itself; it is never null.
        return captureSize;
    }

    public synchronized int getFrameRate() {
        return frameRate;
    }

    /** In bps. */
    public synchronized void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }
}
