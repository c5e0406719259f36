/*
 * keyOf derives the key, and encryptByKey draws a fresh random IV on every call, encrypts, and
 * writes the IV in front of the cipher text. AESDecoder reads this same layout with the same
 * keyOf, so the two classes must change together.
 */
package com.nearme.common.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC encryption of short texts under a text key (its SHA-256, cut to 16 bytes). The
 * output is Base64 of a random IV followed by the cipher text; AESDecoder reverses it.
 */
public class AESEncoder {

    /**
     * Package-private so AESDecoder can derive the identical key; the same key text always yields
     * the same 16 bytes.
     */
    static SecretKeySpec keyOf(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] aesKey = new byte[16];
        // Keeps the first 16 of SHA-256's 32 bytes, which gives an AES-128 key.
        System.arraycopy(digest, 0, aesKey, 0, 16);
        return new SecretKeySpec(aesKey, "AES");
    }

    /** The encrypted text, or null when encryption fails. */
    public static String encryptByKey(String key, String value) {
        try {
            byte[] iv = new byte[16];
            // A new random IV on each call means that encrypting the same value twice gives two
            // different outputs.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks. A 5-byte value gives 16 cipher
            // bytes, so 32 bytes in all and a 44-character Base64 text; a 16-byte value gets a
            // full extra block.
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.w("AESEncoder", "encrypt failed: " + e);
            return null;
        }
    }
}
