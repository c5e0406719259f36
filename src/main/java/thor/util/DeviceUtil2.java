/*
 * Forwards a device-support check to a Checker installed through setChecker. isSupported throws
 * IllegalAccessError until one is set.
 */
package thor.util;

public class DeviceUtil2 {
    private static Checker checker;

    private static void ensureInitialized() {
        if (checker == null) {
            throw new IllegalAccessError("DeviceUtil has not set!");
        }
    }

    public static boolean isSupported() {
        ensureInitialized();
        return checker.check();
    }

    public static void setChecker(Checker checker1) {
        checker = checker1;
    }

    public interface Checker {
        boolean check();
    }
}
