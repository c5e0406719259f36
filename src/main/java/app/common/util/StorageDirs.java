/*
 * Chooses and caches the app's storage directory. getDir resolves it once with double-checked
 * locking on a volatile field, and resolveDir tries four candidates in turn: the external files
 * dir, the internal files dir, a path under external storage, then one under /data/data, moving on
 * whenever a candidate is null or does not exist.
 */
package app.common.util;

import android.content.Context;
import android.os.Environment;

import com.nearme.common.util.AppUtil;

import java.io.File;

public class StorageDirs {

    private volatile static File cachedDir = null;
    private final static Object lock = new Object();

    /**
     * A null result is not cached, so a later call resolves again; once non-null, the same File is
     * returned for the rest of the process even if the directory is later removed.
     */
    public static File getDir() {
        if (cachedDir == null) {
            synchronized (lock) {
                if (cachedDir == null) {
                    cachedDir = resolveDir();
                }
            }
        }
        return cachedDir;
    }

    public static File resolveDir() {
        Context context = AppUtil.getAppContext();
        File dir = null;
        try {
            dir = context.getExternalFilesDir(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Usable only means the directory exists; each later candidate is created with mkdirs if
        // missing before it is checked again.
        if (dir == null || !isDirUsable(dir)) {
            try {
                dir = context.getFilesDir();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (dir == null || !isDirUsable(dir)) {
            try {
                dir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The last candidate is returned even if mkdirs fails, so the result may not exist; it
        // stays null only when every step threw, for example when the app context is null.
        if (dir == null || !isDirUsable(dir)) {
            try {
                dir = new File(File.separator + "data" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    public static File getDogDir() {
        // The .dog subdirectory is only named here, not created.
        return new File(getDir(), ".dog");
    }

    private static boolean isDirUsable(File dir) {
        try {
            if (dir != null && dir.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
