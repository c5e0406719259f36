/*
 * Writes debug lines under one fixed logcat tag, with the caller's tag put in front of the
 * message.
 */
package imagelog;

import android.util.Log;

/**
 * Log of the image loader's set-up.
 */
public class ImageLog {
    private static final String TAG = "ImageLoader";

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }
}
