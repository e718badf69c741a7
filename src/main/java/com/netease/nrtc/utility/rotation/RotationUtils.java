package com.netease.nrtc.utility.rotation;

/** Display rotation (0..3, as Surface.ROTATION_*) to degrees. */
public class RotationUtils {
    public static int toDegrees(int rotation) {
        // Only the low two bits count, so 5 gives 90 just like 1.
        return (rotation & 3) * 90;
    }
}
