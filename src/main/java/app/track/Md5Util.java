/*
 * Turns a string into a lowercase hex MD5 digest using one shared static MessageDigest.
 */
package app.track;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Util {
    private static MessageDigest digest;
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    static {
        digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException ig) {}
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Splits a byte into nibbles. For 0xAB (-85 as a byte), (b & 240) >> 4 is 10, giving 'a',
        // and b & 15 is 11, giving 'b', so "ab"; the masks keep sign extension out of the index.
        int i = (b & 240) >> 4;
        char c1 = HEX_DIGITS[i];
        int i2 = b & 15;
        char c2 = HEX_DIGITS[i2];
        buf.append(c1);
        buf.append(c2);
    }

    private static String toHex(byte[] b) {
        return toHex(b, 0, b.length);
    }

    private static String toHex(byte[] b, int offset, int len) {
        StringBuffer buf = new StringBuffer(len * 2);
        int end = offset + len;
        for(int i = offset; i < end; i++) {
            appendHexByte(b[i], buf);
        }
        return buf.toString();
    }

    public static String md5Hex(String s) {
        if(TextUtils.isEmpty(s)) {
            return "";
        }
        // Bytes use the platform default charset; null or empty input returns "" without hashing.
        return digestHex(s.getBytes());
    }

    private static String digestHex(byte[] b) {
        // digest() yields 16 bytes, so the result is 32 hex characters, and it resets the digest
        // for the next call.
        digest.update(b);
        return toHex(digest.digest());
    }
}
