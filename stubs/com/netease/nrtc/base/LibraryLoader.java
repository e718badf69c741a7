// Stand-in for the native library loader: the engine runs in Java here, so there is nothing to load.
package com.netease.nrtc.base;

public final class LibraryLoader {
    private LibraryLoader() {
    }

    public static void load(String name) {
    }
}
