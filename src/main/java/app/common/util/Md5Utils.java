/*
 * Hex-encodes bytes and computes MD5 digests, either of a byte array or of the start of a file
 * opened through a content URI. Both hex helpers give lowercase output and return an empty string
 * for null input. computeFileMd5 returns an empty string on any exception, and md5Hex does the
 * same when MD5 is unavailable.
 */
package app.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f',};

    private static String toLowerHex(byte[] b) {
        if (b == null) {
            return "";
        }
        String hs = "";
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: byte
            // 0x0A gives 266, "10a", then "0a".
            String stmp = (java.lang.Integer.toString((b[i] & 0xFF) + 0x100, 16)).substring(1);
            hs += stmp;
        }
        return hs.toLowerCase();
    }

    public static String computeFileMd5(Context context, Uri uri) {
        String headerMD5 = "";
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
            int length = -1;
            byte[] data = new byte[8 * 1024];
            MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
            // A single read is made, so only the first chunk it returns, at most 8 KiB, is hashed;
            // an empty file leaves the digest with no input.
            if ((length = fileInputStream.read(data)) > 0) {
                messageDigest.update(data, 0, length);
            }
            headerMD5 = toLowerHex(messageDigest.digest());
        } catch (Exception e) {
            AppLog.warn("appdetail_MD5Utils", e.getMessage());
        }
        AppLog.debug("appdetail_MD5Utils", "headerMD5 = " + headerMD5);
        return headerMD5;
    }

    public static String toHex(byte[] b) {
        if (b == null) {
            return "";
        }
        // 移位 输出字符串
        char[] out = new char[b.length * 2];
        int i = 0;
        for (byte v : b) {
            // The shift sign-extends negative bytes and the 0x0F mask discards those bits, so byte
            // 0xFF still maps to "ff".
            out[i++] = hexDigits[(v >> 4) & 0x0F];
            out[i++] = hexDigits[v & 0x0F];
        }
        return new String(out);
    }

    public static String md5Hex(byte[] b) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return toHex(messageDigest.digest(b));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
