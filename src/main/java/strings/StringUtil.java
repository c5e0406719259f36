package strings;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    /** True when text is not null and ends with suffix. */
    public static boolean endsWith(String text, String suffix) {
        // A null suffix also gives false; an empty suffix matches any non-null text.
        return text != null && suffix != null && text.endsWith(suffix);
    }
}
