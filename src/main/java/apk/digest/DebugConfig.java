/*
 * Holds the shared debug switch that the digest classes check before printing timings, stack
 * traces and offsets.
 */
package apk.digest;

import java.io.File;

public class DebugConfig {
    private static final String apkPath = "E:\\bug\\MD5\\other" + File.separator + "a2f2b18ebeaf318e566321a1241d2e61.apk";
    public static boolean debug = false;
    private static final String[] defaults = {"2", apkPath, "20", "102110"};
}
