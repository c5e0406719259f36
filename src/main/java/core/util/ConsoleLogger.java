/*
 * Prints "tag, message" lines to standard output; used as the fallback log sink.
 */
package core.util;

public class ConsoleLogger {
    public static void print(String tag, String message) {
        System.out.println(tag + ", " + message);
    }
}
