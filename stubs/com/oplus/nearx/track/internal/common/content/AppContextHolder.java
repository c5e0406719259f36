// Stand-in for the tracking SDK's context holder (com.oplus.nearx.track.internal.common.content,
// not available): the application context the SDK and its storage providers work with.
//   instance.getContext()  the context (null before it is set)
//   h()                    whether a context is set
//   n(context)             sets it
package com.oplus.nearx.track.internal.common.content;

import android.content.Context;

public class AppContextHolder {

    public static final AppContextHolder instance = new AppContextHolder();

    private static volatile Context context;

    private AppContextHolder() {
    }

    public Context getContext() {
        return context;
    }

    public static boolean h() {
        return context != null;
    }

    public static void n(Context c) {
        context = c;
    }
}
