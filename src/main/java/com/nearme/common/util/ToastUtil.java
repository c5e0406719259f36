/*
 * Process-wide singleton holding an application context and a Handler on the main looper, so any
 * thread can ask for a toast. A call made on the main thread shows the toast at once; a call from
 * another thread is posted to the main thread.
 */
package com.nearme.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread, from any thread.
 */
public class ToastUtil {

    private static volatile ToastUtil sInstance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil(Context context) {
        // Uses the application context when there is one, so the singleton does not keep the first
        // caller's Activity alive. Only the context from the first getInstance call is ever used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ToastUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ToastUtil.class) {
                if (sInstance == null) {
                    sInstance = new ToastUtil(context);
                }
            }
        }
        return sInstance;
    }

    public void showQuickToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showQuickToast(int resId) {
        // The string resource is resolved on the caller's thread, before any hand-off to the main
        // thread.
        show(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public void showLongToast(int resId) {
        show(context.getString(resId), Toast.LENGTH_LONG);
    }

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. An empty text shows nothing. */
    public void show(final String text, final int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // From another thread, the toast is built inside the posted Runnable, so it is created
            // on the main looper.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
