/*
 * Callbacks for one image load: its start, its failure with the exception, and its completion with
 * the bitmap.
 */
package app.imageloader.listener;

import android.graphics.Bitmap;

/**
 * Progress of one image load. The boolean results tell whether the listener handled the event.
 */
public interface ImageLoadListener {
    void onLoadingStarted(String url);

    boolean onLoadingFailed(String url, Exception e);

    boolean onLoadingComplete(String url, Bitmap bitmap);
}
