// Stand-in for the engine's orientation sensor listener: hands on to android.view.OrientationEventListener and
// reports the matching display rotation (0..3) on the given handler when it changes.
package com.netease.nrtc.utility;

import android.content.Context;
import android.os.Handler;
import android.view.OrientationEventListener;

public abstract class OrientationListener {
    private final Handler handler;
    private final OrientationEventListener sensor;
    private int rotation = -1;

    public OrientationListener(Context context, Handler handler) {
        this.handler = handler;
        sensor = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != ORIENTATION_UNKNOWN) {
                    // a device turned clockwise by 90 degrees shows its display at ROTATION_270
                    update((4 - (degrees + 45) / 90 % 4) % 4);
                }
            }
        };
    }

    public abstract void onOrientationChanged(int rotation);

    public void enable() {
        sensor.enable();
    }

    public void disable() {
        sensor.disable();
    }

    private void update(int newRotation) {
        if (newRotation != rotation) {
            rotation = newRotation;
            handler.post(() -> onOrientationChanged(newRotation));
        }
    }
}
