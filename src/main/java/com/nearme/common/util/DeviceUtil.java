/*
 * Reads device facts from Build, from display metrics and from a ROM version system property
 * fetched through AppUtil.getSystemProperties. The ROM checks treat an empty property as no maker
 * ROM. The brand checks decode their stored names through EraseBrandUtil and compare them with
 * Build.BRAND, ignoring case.
 */
package com.nearme.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Facts about the device: OS level, brand, ROM, CPU and screen.
 */
public class DeviceUtil {

    /** The system property holding the maker's ROM version (empty elsewhere). */
    private static final String PROP_ROM_VERSION = "ro.build.version.oplusrom";

    /** Encoded brand names (see EraseBrandUtil). */
    private static final String ENCODED_BRAND_O = "";
    private static final String ENCODED_BRAND_P = "";
    private static final String ENCODED_BRAND_R = "";

    /** The Android API level. */
    public static int getOSIntVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the same value as getOSIntVersion.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneBrand() {
        // Never null, so callers can lower-case the result without a check.
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /** The ROM name and version when the maker's ROM is present, else "Android". */
    public static String getOSName() {
        String rom = getMobileRomCodeEx();
        return TextUtils.isEmpty(rom) ? "Android" : rom;
    }

    /** The maker's ROM version, "" on other ROMs. */
    public static String getMobileRomCodeEx() {
        return AppUtil.getSystemProperties(PROP_ROM_VERSION, "");
    }

    /** The preferred ABI, e.g. "arm64-v8a". */
    public static String getCpuArch() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first supported ABI is the one the device prefers; an empty or missing list gives
        // "".
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /**
     * Whether the maker's ROM is version 11.2 or later, read from its version text (e.g. "V11.2");
     * false on other ROMs.
     */
    public static boolean isOsVersionAbove11_2() {
        // Takes the first run of digits, with an optional dot and a second run. "V11.2" gives 11
        // and 2, so true; "V11" gives 11 with minor 0, so false; "V12.0" gives true; a text with
        // no digits gives false.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(?:\\.(\\d+))?").matcher(getMobileRomCodeEx());
        if (!m.find()) {
            return false;
        }
        int major = Integer.parseInt(m.group(1));
        int minor = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        return major > 11 || (major == 11 && minor >= 2);
    }

    /** Whether this device runs the maker's ROM. */
    public static boolean isBrandOplus() {
        return !TextUtils.isEmpty(getMobileRomCodeEx());
    }

    public static boolean isBrandO() {
        return isBrand(ENCODED_BRAND_O);
    }

    public static boolean isBrandP() {
        return isBrand(ENCODED_BRAND_P);
    }

    public static boolean isBrandR() {
        return isBrand(ENCODED_BRAND_R);
    }

    private static boolean isBrand(String encoded) {
        String brand = EraseBrandUtil.decode(encoded);
        // An empty decoded name never matches, even on a device whose own brand is empty.
        return !TextUtils.isEmpty(brand) && brand.toLowerCase(Locale.ROOT).equals(getPhoneBrand().toLowerCase(Locale.ROOT));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
