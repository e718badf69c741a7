package com.netease.nrtc.internal;

/**
 * Network types of the Java side (10 unknown, 20 2G, 30 3G, 40 4G, 50 Wi-Fi, 60 Ethernet, 70 none, see
 * NetworkUtils) to the media engine's codes 0..6 and back.
 */
public class NetTypeConverter {
    public static int toNative(int netType) {
        // Only exact multiples of ten from 10 to 70 map, e.g. 40 → 3. Values like 45 or 80 give 0
        // (unknown).
        return netType >= 10 && netType <= 70 && netType % 10 == 0 ? netType / 10 - 1 : 0;
    }

    public static int fromNative(int nativeNetType) {
        // Codes outside 0..6 become 10 (unknown), e.g. 7 → 10.
        return nativeNetType >= 0 && nativeNetType <= 6 ? (nativeNetType + 1) * 10 : 10;
    }
}
