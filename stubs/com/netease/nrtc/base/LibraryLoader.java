// Stand-in for the native library loader: the engine runs in Java here, so there is nothing to load.
package com.netease.nrtc.base;

public final class LibraryLoader {
    private static String loaded;

    private LibraryLoader() {
    }

    public static synchronized void load(String name) {
        loaded = name;
    }
}
