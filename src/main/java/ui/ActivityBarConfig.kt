/*
 * Immutable bar settings, built only through Builder, whose chained setters start with both bars
 * shown and layoutMode 0. apply pushes them to the window through the AndroidX insets controller,
 * and switches to edge-to-edge layout when a bar is hidden. On API 28 and above it also writes the
 * cutout mode.
 */
package ui

import android.app.Activity
import android.os.Build
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * How an activity shows the system bars: status bar and navigation bar shown or hidden, and the
 * window's display-cutout layout mode (WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_*).
 */
class ActivityBarConfig private constructor(
    private val activity: Activity,
    val isStatusBarVisible: Boolean,
    val isNavigationBarVisible: Boolean,
    val layoutMode: Int
) {

    /** Applies the configuration to the activity's window. */
    fun apply() {
        // An activity without a window makes apply do nothing.
        val window = activity.window ?: return
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        if (isStatusBarVisible) controller.show(WindowInsetsCompat.Type.statusBars())
        else controller.hide(WindowInsetsCompat.Type.statusBars())
        if (isNavigationBarVisible) controller.show(WindowInsetsCompat.Type.navigationBars())
        else controller.hide(WindowInsetsCompat.Type.navigationBars())
        if (!isStatusBarVisible || !isNavigationBarVisible) {
            // With a bar hidden, content is laid out edge to edge over the space the bar took.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are read, changed and assigned back, because the window applies them
            // only when they are assigned.
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = layoutMode
            window.attributes = attributes
        }
    }

    class Builder(private val activity: Activity) {
        private var statusBarVisible = true
        private var navigationBarVisible = true
        private var layoutMode = 0

        /**
         * Kotlin's apply scope function returns the Builder for chaining; it is not
         * ActivityBarConfig.apply.
         */
        fun setStatusBarVisible(visible: Boolean) = apply { statusBarVisible = visible }

        fun setNavigationBarVisible(visible: Boolean) = apply { navigationBarVisible = visible }

        fun setLayoutMode(mode: Int) = apply { layoutMode = mode }

        fun build() = ActivityBarConfig(activity, statusBarVisible, navigationBarVisible, layoutMode)
    }
}
