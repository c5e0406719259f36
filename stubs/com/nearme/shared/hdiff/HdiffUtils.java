// Stand-in for com.nearme.shared.hdiff.HdiffUtils, the maker's JNI wrapper of a native binary-diff
// library (cannot be had). It does the same job in Java over the served jbsdiff library (bsdiff
// format): patch(old, new, delta) writes the new file from the old file and the delta, 0 on success.
package com.nearme.shared.hdiff;

import io.sigpipe.jbsdiff.Patch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class HdiffUtils {
    /** Patch data could not be read or applied. */
    public static final int ERROR_PATCH = 404;
    /** A file could not be read or written. */
    public static final int ERROR_IO = 405;

    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static int patch(String oldPath, String newPath, String deltaPath) {
        if (!initialized) {
            init();
        }
        byte[] oldBytes;
        byte[] delta;
        try {
            oldBytes = Files.readAllBytes(new File(oldPath).toPath());
            delta = Files.readAllBytes(new File(deltaPath).toPath());
        } catch (Exception e) {
            return ERROR_IO;
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(newPath))) {
            Patch.patch(oldBytes, delta, out);
            return 0;
        } catch (java.io.IOException e) {
            return ERROR_IO;
        } catch (Exception e) {
            return ERROR_PATCH;
        }
    }
}
