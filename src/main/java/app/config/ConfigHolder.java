/*
 * Holds one public, mutable static string that any code in the process can read or overwrite, with
 * no synchronization.
 */
package app.config;

public class ConfigHolder {
    public static String cachedValue;
}
