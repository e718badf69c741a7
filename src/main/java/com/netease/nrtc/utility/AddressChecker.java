package com.netease.nrtc.utility;

import java.util.regex.Pattern;

/** Checks server addresses: an http(s) URL or a host, with an optional port and path. */
public class AddressChecker {
    private static Pattern pattern;

    public static synchronized void init() {
        if (pattern == null) {
            pattern = Pattern.compile("^(https?://)?[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?(:\\d{1,5})?(/\\S*)?$");
        }
    }

    public static boolean isValid(String address) {
        // Compiles on first use; null is never valid.
        init();
        return address != null && pattern.matcher(address).matches();
    }
}
