/*
 * Turns stored Base64 texts back into words. decode maps empty or invalid input to "" instead of
 * throwing, and getOsName makes the same call.
 */
package com.nearme.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Brand words are kept out of the code's text: they are stored Base64-encoded and decoded here
 * when needed.
 */
public class EraseBrandUtil {

    /** The encoded brand word used in the ROM's system property names. */
    private static final String ENCODED_BRAND_O2 = "";

    /**
     * Decoded once, when the class is first loaded.
     */
    public static final String BRAND_O2 = decode(ENCODED_BRAND_O2);

    /** The decoded text, or "" for an empty or undecodable input. */
    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            // Base64.DEFAULT accepts line breaks in the input, and the decoded bytes are read as
            // UTF-8.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The OS name from its encoded form. */
    public static String getOsName(String encoded) {
        return decode(encoded);
    }
}
