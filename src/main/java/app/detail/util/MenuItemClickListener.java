/*
 * Debounces a menu item's clicks per listener instance and passes accepted clicks down a chain of
 * three overridable methods.
 */
package app.detail.util;

import android.os.SystemClock;
import android.view.MenuItem;

/**
 * A toolbar menu item listener that takes one click and ignores the clicks that follow within
 * half a second (a double tap opens the settings page once). The pages override the callback
 * under the name they use: onMenuItemClicked, onItemClick or handleClick.
 */
public abstract class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    private static final long MIN_CLICK_INTERVAL = 500L;

    private long lastClickTime;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime moves only on accepted clicks, and 0 means no click yet. Clicks at 1000,
        // 1300 and 1600 ms run the first, drop the second (300 ms later) and run the third (600 ms
        // after the first). A dropped click still returns true, so the menu treats it as consumed.
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return onMenuItemClicked(item);
    }

    public boolean onMenuItemClicked(MenuItem item) {
        return onItemClick(item);
    }

    public boolean onItemClick(MenuItem item) {
        return handleClick(item);
    }

    /**
     * The end of the chain. Returning false tells the menu the click wasn't handled.
     */
    protected boolean handleClick(MenuItem item) {
        return false;
    }
}
