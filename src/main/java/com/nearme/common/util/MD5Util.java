/*
 * MD5 of raw bytes, or of a string's UTF-8 encoding, written as 32 lower-case hex characters. Null
 * input is hashed as an empty array.
 */
package com.nearme.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 digests.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask removes the sign extension of negative bytes. For 0xAB the high nibble
                // is 10, giving 'a', and the low nibble is 11, giving 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** the digest of the UTF-8 bytes of text */
    public static String md5Hex(String text) {
        return md5Hex(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }
}
