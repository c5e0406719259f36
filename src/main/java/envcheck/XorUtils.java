/*
 * XORs each byte of the string's default-charset encoding with the low eight bits of key; null or
 * empty input gives an empty string.
 */
package envcheck;

import android.text.TextUtils;

public class XorUtils {
    public static String xorString(String origin, int key) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }

        byte[] bytes = origin.getBytes();
        for (int i = 0, length = bytes.length; i < length; i++) {
            bytes[i] ^= key;
        }

        return new String(bytes);
    }
}
