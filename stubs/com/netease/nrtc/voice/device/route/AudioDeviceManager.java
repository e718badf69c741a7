// Stand-in for the audio router (speaker, earpiece, headset, bluetooth, proximity sensor): keeps the route, hands the
// speakerphone switch on to android.media.AudioManager and tells its listener of each route change.
package com.netease.nrtc.voice.device.route;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class AudioDeviceManager {
    private static final int SPEAKER_PHONE = 0;
    private static final int WIRED_HEADSET = 1;
    private static final int EARPIECE = 2;

    public interface Listener {
        void onAudioDeviceChanged(int device, int previous, Set<Integer> devices, boolean isMic);
    }

    private final AudioManager audioManager;
    private Listener listener;
    private int route = EARPIECE;

    private AudioDeviceManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context);
    }

    public synchronized void start(int route, boolean proximityEnabled, Listener listener) {
        this.listener = listener;
        changeRoute(route, -1);
    }

    public synchronized void stop() {
        listener = null;
    }

    public synchronized void setAudioRoute(int route) {
        if (route != this.route) {
            changeRoute(route, this.route);
        }
    }

    public synchronized int getAudioRoute() {
        return route;
    }

    // There is no proximity sensor to turn the screen off with.
    public void setProximityEnabled(boolean enabled) {
    }

    /** Selects a device; -1 picks the best one that is not the speaker. */
    public synchronized void selectDevice(int device) {
        Set<Integer> devices = availableDevices();
        if (device == -1) {
            device = devices.contains(WIRED_HEADSET) ? WIRED_HEADSET : EARPIECE;
        }
        if (devices.contains(device) && device != route) {
            changeRoute(device, route);
        }
    }

    private Set<Integer> availableDevices() {
        Set<Integer> devices = new HashSet<>();
        devices.add(SPEAKER_PHONE);
        devices.add(EARPIECE);
        if (audioManager != null && audioManager.isWiredHeadsetOn()) {
            devices.add(WIRED_HEADSET);
        }
        return devices;
    }

    private void changeRoute(int newRoute, int previous) {
        route = newRoute;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(newRoute == SPEAKER_PHONE);
        }
        if (listener != null) {
            listener.onAudioDeviceChanged(newRoute, previous, availableDevices(), false);
        }
    }
}
