/*
 * Two stateless static helpers. Both treat null input as empty input instead of failing.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte encodings used by request signing: {@link AesCipher} encrypts with a text key and
 * {@link #encode} turns bytes into URL-safe Base64 text for a header.
 */
public final class Codec {

    private Codec() {
    }

    /** URL-safe Base64 without padding or line breaks; "" for null */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        // Padding is dropped, and '+' and '/' become '-' and '_'.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** AES-128 (ECB, PKCS5 padding) under a key made from the first 16 bytes of SHA-256(key). */
    public static final class AesCipher {

        private AesCipher() {
        }

        /** the cipher text, or an empty array when encryption fails */
        public static byte[] encrypt(byte[] data, String key) {
            try {
                // Hashing gives a fixed-size key whatever the text length. Only the first 16 of
                // the 32 digest bytes are used, which selects AES-128.
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
                // PKCS5 padding rounds the length up to the next multiple of 16: 20 bytes give 32,
                // 16 bytes give 32. Null data counts as zero bytes and gives 16.
                return cipher.doFinal(data == null ? new byte[0] : data);
            } catch (Exception e) {
                // Any exception yields an empty array. A successful call never returns fewer than
                // 16 bytes, so an empty result marks a failure.
                return new byte[0];
            }
        }
    }
}
