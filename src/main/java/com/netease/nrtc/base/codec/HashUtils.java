/*
 * Hex-encodes the MD5 digest of a string, and turns a missing algorithm into an unchecked
 * exception.
 */
package com.netease.nrtc.base.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** String hashing. */
public class HashUtils {
    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    public static String hash(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, so -1 becomes ff and 10
                // becomes 0a; every digest byte adds two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
