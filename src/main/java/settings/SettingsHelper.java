/*
 * Reads and writes Settings.System values through the context's content resolver, compressing
 * strings with gzip on write and decompressing them on read. Each method returns null or false for
 * a null context or for any thrown Throwable, and logs the Throwable.
 */
package settings;

import android.content.Context;
import android.provider.Settings;
import applog.LogUtils2;

public class SettingsHelper {
    public static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }

        try {
            // A missing key gives null from Settings, and decompress passes that back as null.
            return GzipUtils.decompress((Settings.System.getString(context.getContentResolver(), key)));
        } catch (Throwable throwable) {
            LogUtils2.error("getString: key = " + key + ": " + throwable.getMessage());
            return null;
        }
    }

    public static boolean putInt(Context context, String key, int value) {
        if (context == null) {
            return false;
        }

        try {
            return Settings.System.putInt(context.getContentResolver(), key, value);
        } catch (Throwable throwable) {
            LogUtils2.error("putInt: key = " + key + ": " + throwable.getMessage());
            return false;
        }
    }

    public static boolean putLong(Context context, String key, long value) {
        if (context == null) {
            return false;
        }

        try {
            return Settings.System.putLong(context.getContentResolver(), key, value);
        } catch (Throwable throwable) {
            LogUtils2.error("putLong: key = " + key + ": " + throwable.getMessage());
            return false;
        }
    }

    public static boolean putString(Context context, String key, String value) {
        if (context == null) {
            return false;
        }

        try {
            // A null value comes back null here, so value.length() below throws and the method
            // returns false.
            String zipValue = GzipUtils.compress(value);
            LogUtils2.debug("value = " + value + "; zipValue = " + zipValue);
            LogUtils2.debug("value length = " + value.length() + "; zipValue length = " + zipValue.length());
            // Because each compressed byte is one char, this caps the stored payload at 18000
            // compressed bytes; a longer value is not written.
            if (zipValue.length() > 18000) {
                return false;
            }
            return Settings.System.putString(context.getContentResolver(), key, zipValue);
        } catch (Throwable throwable) {
            LogUtils2.error("putString: key = " + key + ": " + throwable.getMessage());
            return false;
        }
    }
}
