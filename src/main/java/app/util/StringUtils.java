package app.util;

/**
 * Null-safe CharSequence helpers that do not depend on Android's TextUtils.
 */
public class StringUtils {

    /**
     * Two nulls count as equal, and a null never equals a non-null. Lengths are compared before
     * any content.
     */
    public static boolean equals(CharSequence str1, CharSequence str2) {
        if (str1 == str2) {
            return true;
        }
        if (str1 == null || str2 == null) {
            return false;
        }
        int length = str1.length();
        if (length != str2.length()) {
            return false;
        }

        // Quick check for non-null, same class, equal String
        if (str1 instanceof String && str2 instanceof String) {
            return str1.equals(str2);
        }

        // Fall back to a char by char comparison
        for (int i = 0; i < length; i++) {
            if (str1.charAt(i) != str2.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
