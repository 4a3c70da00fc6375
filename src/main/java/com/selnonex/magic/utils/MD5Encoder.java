/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 hex characters. Any failure to hash is
 * passed to the caller.
 */
package com.selnonex.magic.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes as lower-case hex.
 */
public class MD5Encoder {

    public static String encode(String string) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xff maps a negative byte into 0 to 255, so -1 prints as ff. %02x keeps
            // the leading zero, so 10 prints as 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
