/*
 * Static helpers for the external storage: mount state, free space in bytes and as formatted text,
 * and writable or read-only checks. Mount state is read from Environment and reduced to a code: 0
 * for mounted read-write, 1 for read-only and 2 for anything else. The writable and read-only
 * checks also register a broadcast receiver once, on the application context. They cache the code
 * in sMountState, which stays -1 until the first successful registration. Several public methods
 * just delegate to these helpers under other names.
 */
package app.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

/**
 * 作为存储的统一入口。
 *
 */
public final class StorageUtils {

    /**
     * Its onReceive ignores every broadcast. The same instance also serves as the lock for
     * registration.
     */
    private static final BroadcastReceiver sMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // do nothing
        }
    };

    /**
     * Last mount code cached by the writable and read-only checks; -1 means no code has been
     * stored yet.
     */
    private static int sMountState = -1;
    /**
     * Volatile so that the unlocked fast-path check sees a registration made on another thread.
     */
    private static volatile boolean sReceiverRegistered;

    /**
     * Format size.
     *
     * @param unitIndex
     *            the unit index
     * @param size
     *            the size
     * @return the string
     */
    private static String formatSize(int unitIndex, float size) {
        String result;

        // Each recursive call divides by 1024 and moves to the next unit until the value is below
        // 1024. For example, 1536 bytes becomes 1.5 at index 1 and prints as 1.50KB; a negative
        // size gives an empty string.
        if (size < 0) {
            result = "";
        } else if (size < 1024) {
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some devices.
            result = String.format("%.2f", Float.valueOf(size));
            result += getSizeUnit(unitIndex);
        } else {
            unitIndex++;
            result = formatSize(unitIndex, (size / 1024));
        }

        return result;
    }

    /**
     * Format bytes.
     *
     * @param size
     *            the size
     * @return the string
     */
    private static String formatBytes(long size) {
        // The long is widened to float, so very large sizes lose precision before formatting.
        return formatSize(0, size);
    }

    /**
     * sd卡可用空间计算
     */
    public static long getExternalAvailableBytes() {
        long size = -1L;
        int state = getMountStateCode();
        // Free space is reported only when storage is mounted read-write; read-only or absent
        // storage returns -1.
        if (state == 0) { // Environment.MEDIA_MOUNTED
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getAvailableBlocks();
            // The product of block size and available block count is computed in long, since
            // blockSize is held as a long.
            size = blockSize * blockCount;
        }
        return size;
    }

    /**
     * 返回sd卡的可用大小
     */
    /** Free bytes of the external storage (-1 when it is not mounted read-write). */
    public static long getTimeout() {
        return getExternalAvailableBytes();
    }

    /** The external storage is mounted. */
    public static boolean isEnabled(Context c) {
        int state = getMountStateCode();
        // True for both read-write (0) and read-only (1) mounts; c is not used.
        return state == 0 || state == 1;
    }

    /** The external storage is mounted read-only. */
    public static boolean isSecure(Context c) {
        return isExternalReadOnly(c);
    }

    /** Free space of the external storage as text. */
    public static String getToken() {
        return getSdCardSizeText();
    }

    public static String getSdCardSizeText() {
        String sdCardSize = "No SD Card";
        long bytes = getExternalAvailableBytes();
        // Zero free bytes still formats, as 0.00byte. Only the -1 not-mounted result keeps the No
        // SD Card text.
        if (bytes >= 0) {
            sdCardSize = formatBytes(bytes);
        }
        return sdCardSize;
    }

    public static boolean isExternalWritable(Context c) {
        int state = getMountStateCode();

        // Once a receiver is registered this returns true on every call, so the fresh code is
        // cached each time. With a null context before any registration, sMountState keeps its
        // previous value.
        if (registerMountReceiver(c)) {
            sMountState = state;
        }

        // -1 counts as writable, so before any code is cached this returns true.
        if (sMountState == -1 || sMountState == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExternalReadOnly(Context c) {
        int state = getMountStateCode();

        if (registerMountReceiver(c)) {
            sMountState = state;
        }

        // -1 also counts as read-only here, so before any code is cached both checks return true.
        if (sMountState == -1 || sMountState == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The volatile flag answers most calls without locking. The second check inside the lock stops
     * two threads from both registering. Returns false only when nothing is registered yet and c
     * is null.
     */
    private static boolean registerMountReceiver(Context c) {
        if (sReceiverRegistered) {
            return true;
        } else if (c == null) {
            return false;
        }

        synchronized (sMountReceiver) {
            if (sReceiverRegistered) {
                return true;
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media broadcasts carry a file URI, so without the file scheme the filter would match
            // none of them.
            filter.addDataScheme("file");

            // The registration is made on the application context, so it is tied to the
            // application rather than the caller; nothing here unregisters it.
            c.getApplicationContext().registerReceiver(sMountReceiver, filter);
            sReceiverRegistered = true;
            return true;
        }
    }

    private static int getMountStateCode() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 0;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 1;
        } else {
            return 2;
        }
    }
 
    /**
     * Gets the size unit.
     *
     * @param unitIndex            the unit index
     * @return the size unit
     */
    public static String getSizeUnit(int unitIndex) {
        // Indices outside 0 to 5 fall through to an empty unit string.
        String result = "";
        if (unitIndex == 0) {
            result = "byte";
        } else if (unitIndex == 1) {
            result = "KB";
        } else if (unitIndex == 2) {
            result = "MB";
        } else if (unitIndex == 3) {
            result = "GB";
        } else if (unitIndex == 4) {
            result = "TB";
        } else if (unitIndex == 5) {
            result = "PB";
        }
        return result;
    }
}
