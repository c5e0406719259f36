/*
 * Turns a text and a key string into a self-contained Base64 token. aesKey sizes the key bytes,
 * the text is encrypted with AES-GCM under a fresh random IV, and the IV is prefixed, so a
 * receiver with the same key can split it off and decrypt.
 */
package app.detail.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of request identifiers sent to the servers (header "encryptmode: AES/GCM/NoPadding").
 */
public final class CryptoUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private CryptoUtil() {
    }

    /**
     * Encrypts text with AES/GCM under the given key string (its UTF-8 bytes, cut or padded to a
     * 16/24/32-byte AES key). The result is Base64 (no wrap) of a random 12-byte IV followed by the
     * cipher text. An empty text or a failure gives "".
     */
    public static String encrypt(String text, String key) {
        if (text == null || text.isEmpty() || key == null) {
            return "";
        }
        try {
            byte[] keyBytes = aesKey(key.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every call, so the same text under the same key gives a different token
            // each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] aesKey(byte[] raw) {
        // Picks the largest AES size the key bytes can fill, keeping the leading bytes: 40 bytes
        // give 32, 30 give 24, and 20 give 16.
        int length = raw.length >= 32 ? 32 : raw.length >= 24 ? 24 : 16;
        byte[] key = new byte[length];
        System.arraycopy(raw, 0, key, 0, Math.min(raw.length, length));
        return key;
    }
}
