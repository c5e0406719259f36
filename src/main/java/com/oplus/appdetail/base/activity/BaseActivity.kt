/*
 * Base for the app's pages, setting up each activity in onCreate: screen scaling, up button, a
 * theme hook, an async task id fetch, orientation, navigation bar color, bar config and hiding
 * non-system overlay windows. When recreated from saved state, the restart flag written in
 * onSaveInstanceState makes onCreate hand the bundle to onRestarted and finish at once. Back
 * presses pass through an optional interceptor, and requestFinish defers finishing to the next
 * onResume or onStop. Configuration changes refresh decor background and content padding, and
 * touches outside a flexible window finish every flexible activity in the stack.
 */
package com.oplus.appdetail.base.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.common.util.AppLog
import com.garberex.appcompat.theme.b_2
import com.nearme.common.util.ReflectHelp
import com.oplus.appdetail.R
import com.oplus.os.OplusBuild
import com.oplus.wrapper.view.Window
import com.oplus.wrapper.view.WindowManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.activity.ActivityStackManager
import statusbar.StatusBarConfig
import statusbar.StatusBarFeature
import statusbar.StatusBarHelper
import app.detail.util.BrandUtils
import app.detail.util.FlexibleWindowUtils
import util.OrientationUtil
import app.detail.util.UiUtil

open class BaseActivity: AppCompatActivity(), StatusBarConfig.Provider {
    /**
     * Set only by enableCustomStatusBar and read by getStatusBarConfig.
     */
    private var useCustomStatusBar = false
    /**
     * Set by requestFinish and checked in both onResume and onStop, so a request is acted on
     * whichever comes first.
     */
    private var finishRequested = false
    private var backPressInterceptor : BackPressInterceptor? = null

    /**
     * Stays -1111 until requestTaskIdAsync completes, and for good if the coroutine is cancelled
     * first.
     */
    @Volatile
    private var taskId = -1111

    /**
     * Returns 0 when reading the OS version throws, which sends hideNonSystemOverlayWindow down
     * the reflection path.
     */
    private fun getSdkVersion(): Int {
        return try {
            OplusBuild.VERSION.SDK_VERSION
        } catch (t: Throwable) {
            0
        }
    }

    /**
     * getTaskId runs on the IO dispatcher; the result is assigned after resuming in
     * lifecycleScope, which cancels the job when the activity is destroyed.
     */
    private fun requestTaskIdAsync() = lifecycleScope.launch {
        taskId = withContext(Dispatchers.IO) {
            getTaskId()
        }
    }

    // Hides non-system overlay windows; older OS versions go through reflection
    private fun hideNonSystemOverlayWindow() {
        // Any failure, including a missing method on the reflection path, is only logged, so
        // onCreate goes on.
        try {
            val oSdkVersion = getSdkVersion()
            AppLog.debug(TAG, "hideNonSystemOverlayWindow oSdkVersion = $oSdkVersion")
            if (oSdkVersion >= 30) {
                Window(window).addSystemFlags(WindowManager.LayoutParams.SYSTEM_FLAG_HIDE_NON_SYSTEM_OVERLAY_WINDOWS)
            } else {
                ReflectHelp.invoke(
                    window,
                    "addSystemFlags",
                    arrayOf(Int::class.java),
                    arrayOf(SYSTEM_FLAG_HIDE_NON_SYSTEM_OVERLAY_WINDOWS)
                )
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "$e")
        }
    }

    override fun getResources(): Resources {
        // Every resource lookup in the activity goes through UiUtil.disableFontScale.
        return UiUtil.disableFontScale(this, super.getResources())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtil.adaptScreenIfSimpleMode(this, getApplication(), 360F)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        b_2.i().b(this)
        // Started before the restart check, so it runs even when onCreate finishes early below.
        requestTaskIdAsync()

        // Because onSaveInstanceState always stores the flag, any recreation with a bundle and
        // canRestoreState true ends here and skips orientation, bar setup and overlay hiding.
        savedInstanceState?.let {
            // Recreated from saved state: let the subclass restore, then close
            if (it.getBoolean(KEY_RESTART, false) && canRestoreState()) {
                onRestarted(savedInstanceState)
                AppLog.info(TAG, "onCreate: restarted")
                finish()
                return
            }
        }
        AppLog.debug(TAG, "currentActivity $this , simpleName: " +  "${this::class.java.simpleName}" + " , isSetOrientation: ${isOrientationSet()}")
        if (isOrientationSet()) {
           OrientationUtil.applyOrientation(this)
        }
        UiUtil.setNavigationBarColor2(this, getColor(R.color.action_bar_bg_color))
        // A null config from createBarConfig applies nothing.
        createBarConfig()?.apply()

        hideNonSystemOverlayWindow()
    }

    /**
     * System bars of this page; null keeps the window's defaults. Pages shown only as a dialog
     * hide the bars.
     */
    protected open fun createBarConfig(): ui.ActivityBarConfig? = null

    open fun onIconBackClicked(v: View?) {
        finish()
    }

    /**
     * Routing the home item through onBackPressed lets the back-press interceptor act on it too;
     * if that throws, the page finishes unless already finishing, and the item is consumed either
     * way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            try {
                onBackPressed()
            } catch (th: Throwable) {
                if (!isFinishing) {
                    finish()
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Checked before super.onResume so a pending finish starts as the page comes back.
        if (finishRequested) {
            finish()
        }
        super.onResume()
    }

    /**
     * Subclasses must call super, or the restart flag is not stored and recreation does not take
     * the restart path in onCreate.
     */
    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_RESTART, true)
    }

    override fun onStop() {
        super.onStop()

        if (finishRequested) {
            finish()
        }
    }

    /**
     * The whole activity stack is scanned, this activity included; removing through the iterator
     * lets entries be dropped while looping. The event still reaches super afterwards.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (FlexibleWindowUtils.isOutsideTouchEvent(this, event)) {
            val activityStackManager = ActivityStackManager.getInstance()
            val iterator = activityStackManager.getActivityList().iterator()
            while (iterator.hasNext()) {
                val activity = iterator.next()
                if (activity != null && FlexibleWindowUtils.isFlexibleActivity(activity.resources.configuration)) {
                    activity.finish()
                    iterator.remove()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Responsive UI config is updated first, then background and padding are reapplied.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (BrandUtils.isResponsiveUiEnabled()) {
            com.garberex.responsiveui.config.a_2.f(this).m(newConfig)
        }
        updateBackgroundOnConfigChange()
        updateContentPadding()
    }

    /** Called by pages once their content view is set: applies the page's content padding. */
    protected fun initContentView() {
        updateContentPadding()
    }

    /** Re-applies the content padding of the page; pages with a padded root override it. */
    protected open fun updateContentPadding() {
    }

    /**
     * Returning false makes a recreated page run the full onCreate setup instead of onRestarted
     * and finishing.
     */
    open fun canRestoreState(): Boolean {
        return true
    }

    /**
     * Orientation if setted
     */
    open fun isOrientationSet() = true

    /**
     * Does nothing unless BrandUtils enables decor background adaptation; overriders replace that
     * check as well.
     */
    protected open fun updateBackgroundOnConfigChange() {
        if (!BrandUtils.isDecorBackgroundAdaptEnabled()) return
        applyDecorViewBackground()
    }

    /**
     * This method will be invoked when restoring activity from savedInstanceState
     */
    protected open fun onRestarted(savedInstanceState: Bundle?) {}

    /**
     * No-op without flexible window support; a flexible activity gets the main night-mode
     * background color, any other the content background color.
     */
    protected open fun applyDecorViewBackground() {
        if (!FlexibleWindowUtils.isFlexibleSupported()) {
            return
        }
        val configuration = resources.configuration
        val color = if (FlexibleWindowUtils.isFlexibleActivity(configuration)) {
            resources.getColor(R.color.xml_color_main_bg_night_mode, theme)
        } else {
            resources.getColor(R.color.content_bg_color, theme)
        }
        window.decorView.setBackgroundColor(color)
    }

    /**
     * Request finish by setting finishRequested flag on;
     * the activity finishes on its next resume or stop
     */
    fun requestFinish() {
        this.finishRequested = true
    }

    /**
     * Returns -1111 while the async fetch has not finished.
     */
    open fun getCachedTaskId() = taskId

    /**
     * The interceptor returns true to consume the press; false or no interceptor falls back to the
     * default handling.
     */
    override fun onBackPressed() {
        val interceptor = backPressInterceptor
        if (interceptor != null) {
            if (!interceptor.interceptBackPress()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Without enableCustomStatusBar this is the builder's default config; with it the status bar
     * is transparent, shows no background and does not fit system windows.
     */
    override fun getStatusBarConfig(): StatusBarConfig {
        val builder = if (useCustomStatusBar) {
            StatusBarConfig.Builder(this)
                .fitsSystemWindows(false)
                .statusBarColor(Color.TRANSPARENT)
                .showStatusBarBackground(false)
        } else {
            StatusBarConfig.Builder(this)
        }
        return builder.build()
    }

    /**
     * Only takes effect where translucent status bars are supported; otherwise the default status
     * bar config stays.
     */
    protected open fun enableCustomStatusBar() {
        if (StatusBarFeature.isTranslucentSupported()) {
            useCustomStatusBar = true
            StatusBarHelper.setTranslucent(this)
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Only on API 26 exactly, and only when OrientationUtil says so, is the call dropped with
        // an error log.
        if (Build.VERSION.SDK_INT == 26 && OrientationUtil.shouldAvoidSetOrientation(this)) {
            AppLog.error(TAG, "Avoid calling setRequestedOrientation() in Android Oreo")
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    /**
     * @param interceptor set a listener show back-press is intercepted,
     *            null for always use super.onBackPressed()
     */
    protected open fun setBackPressInterceptor(interceptor: BackPressInterceptor?) {
        backPressInterceptor = interceptor
    }

    companion object {
        private const val TAG = "BaseActivity"
        /**
         * Used only on the reflection path in hideNonSystemOverlayWindow; version 30 and above use
         * the wrapper's constant.
         */
        private const val SYSTEM_FLAG_HIDE_NON_SYSTEM_OVERLAY_WINDOWS = 0x00080000
        /**
         * Written as true on every save and read in onCreate to detect recreation.
         */
        private const val KEY_RESTART = "restart"
    }
}
