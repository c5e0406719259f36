/*
 * describe turns a Throwable into one log line.
 */
package thor.util;

/**
 * Where a download may fall back to when its own source fails; describes an exception that has no
 * error code of its own, for the log.
 */
public class FallbackSource {

    public static String describe(Throwable e) {
        if (e == null) {
            return "no exception";
        }
        // For an IOException with the message timeout, the result reads unmapped exception:
        // java.io.IOException # timeout @ followed by the top stack frame; the cause chain is not
        // included.
        StringBuilder builder = new StringBuilder("unmapped exception: ").append(e.getClass().getName());
        if (e.getMessage() != null) {
            builder.append(" # ").append(e.getMessage());
        }
        StackTraceElement[] trace = e.getStackTrace();
        if (trace != null && trace.length > 0) {
            builder.append(" @ ").append(trace[0]);
        }
        return builder.toString();
    }
}
