/*
 * Splits the Base64 input into a 16-byte IV and the cipher text that follows it, then decrypts
 * with the same SHA-256-derived key that AESEncoder.keyOf builds.
 */
package com.nearme.common.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reverses AESEncoder.encryptByKey.
 */
public class AESDecoder {

    /** The plain text, or null when the input cannot be decrypted with key. */
    public static String decryptByKey(String key, String encoded) {
        try {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            // A payload of 16 bytes or fewer holds an IV but no cipher block, so there is nothing
            // to decrypt.
            if (data.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, AESEncoder.keyOf(key), new IvParameterSpec(data, 0, 16));
            byte[] plain = cipher.doFinal(data, 16, data.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w("AESDecoder", "decrypt failed: " + e);
            return null;
        }
    }
}
