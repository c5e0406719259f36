// Stand-in for the maker's framework wrapper of android.view.WindowManager (com.oplus.wrapper.view):
// exposes the hidden system-flag constants.
package com.oplus.wrapper.view;

public class WindowManager {
    public static class LayoutParams {
        /** Hidden WindowManager.LayoutParams.SYSTEM_FLAG_HIDE_NON_SYSTEM_OVERLAY_WINDOWS. */
        public static final int SYSTEM_FLAG_HIDE_NON_SYSTEM_OVERLAY_WINDOWS = 0x00080000;
    }
}
