/*
 * MD5 and hex helpers: fileMd5 streams a file through a digest and md5OfPrefix hashes the leading
 * bytes of an array. Each turns its digest into lowercase hex, through one of two encoders that
 * give the same output.
 */
package core.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toLowerHex(byte[] data) {
        String hexString = "";
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                // Adding 256 forces a three-digit hex string whose first digit is dropped: byte
                // 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
                hexString = hexString + Integer.toString((data[i] & 255) + 256, 16).substring(1);
            }
            return hexString.toLowerCase();
        }
        return "";
    }

    public static String fileMd5(String filePath) {
        try {
            try (InputStream fileInput = new FileInputStream(filePath)) {
                // Reads in 128 KiB chunks; any failure, a missing file included, yields an empty
                // string.
                byte[] buffer = new byte[131072];
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                int bytesRead = 0;
                while (bytesRead != -1) {
                    bytesRead = fileInput.read(buffer);
                    if (bytesRead > 0) {
                        messageDigest.update(buffer, 0, bytesRead);
                    }
                }
                return toLowerHex(messageDigest.digest());
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] chars = new char[data.length * 2];
        int index = 0;
        for (byte b : data) {
            int i = index + 1;
            char[] hexDigits = HEX_DIGITS;
            // The mask removes sign extension on negative bytes: -85 (0xAB) shifts to -6, masked
            // to 10 ('a'), and its low nibble is 11 ('b').
            chars[index] = hexDigits[(b >> 4) & 15];
            index = i + 1;
            chars[i] = hexDigits[b & 15];
        }
        return new String(chars);
    }

    public static String md5OfPrefix(byte[] data, int length) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] prefix = data;
            // A length at or above the array size hashes the whole array; otherwise only the first
            // length bytes.
            if (length < data.length) {
                prefix = new byte[length];
                for (int i = 0; i < length; i++) {
                    prefix[i] = data[i];
                }
            }
            return bytesToHex(messageDigest.digest(prefix));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
