/*
 * Decides whether screens open and behave as flexible windows, and adapts the UI to match. Support
 * is judged from the platform API level and an add-on SDK version. Suitability for the current
 * configuration comes from FlexibleWindowManager, whose calls are wrapped so any Throwable yields
 * false. The start helpers attach flexible-window extras to the launch options only when the
 * device check and the support check both pass, and launch normally otherwise. The touch helpers
 * tell an activity when a tap fell outside its flexible window.
 */
package app.detail.util

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.common.util.AppLog
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.appdetail.R
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.os.OplusBuild

object FlexibleWindowUtils {

    /**
     * 判断flexible窗口尺寸，更新toolbar返回按钮图标和 margin
     *
     * @param config  配置信息
     * @param toolbar 工具栏指针
     * @param margin  要调整的view
     */
    @JvmStatic
    fun updateToolbarAndMargin(config: Configuration?, toolbar: COUIToolbar?, margin: View?) {
        // 配置信息非空检查
        config ?: return

        // 当前window是否flexible窗口尺寸
        val isFlexibleSuitable = isFlexibleActivitySuitable(config)
        // toolbar后退按钮样式调整
        toolbar?.setNavigationIcon(
            if (isFlexibleSuitable) {
                R.drawable.activity_close_landscape
            } else {
                R.drawable.ic_theme_back_normal
            }
        )

        // 导航栏高度调整
        val lp = margin?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // Flexible-sized windows use a fixed dimension as the top margin, while full windows leave
        // room for the status bar. The value is written into the view's existing params object;
        // views without margin params were skipped above.
        lp.topMargin = if (isFlexibleSuitable) {
            margin.resources.getDimensionPixelSize(R.dimen.activity_flexible_top_padding)
        } else {
            UiUtil.getStatusBarHeight(margin.context)
        }
    }

    /**
     * 判断当前Activity是否是分屏以及处于flexible状态
     */
    @JvmStatic
    fun isFlexibleActivity(config: Configuration?): Boolean {
        return try {
            // Catches any Throwable, not only exceptions, so errors thrown by the manager also
            // read as false.
            FlexibleWindowManager.isFlexibleActivity(config)
        } catch (e: Throwable) {
            AppLog.debug("FlexibleWindowUtils", "isFlexibleActivity exception: ${e.message}")
            false
        }
    }

    /**
     * 判断当前窗口大小Flexible
     */
    @JvmStatic
    fun isFlexibleActivitySuitable(config: Configuration): Boolean {
        return runCatching { FlexibleWindowManager.isFlexibleActivitySuitable(config) }
            .getOrElse { e ->
                AppLog.debug("appdetail", "isFlexibleActivitySuitable error: ${e.message}")
                false
            }
    }

    /**
     * 判断当前版本是否支持分屏
     */
    @JvmStatic
    fun isFlexibleSupported(): Boolean {
        return runCatching {
            val sdkInt = Build.VERSION.SDK_INT
            AppLog.debug("appdetail", "Build.VERSION.SDK_INT = $sdkInt")
            // API levels above 33 are rejected before the add-on version is read.
            if (sdkInt > Build.VERSION_CODES.TIRAMISU) {
                AppLog.debug(
                    "appdetail",
                    "Build.VERSION.SDK_INT Versions above android T are not supported yet"
                )
                return@runCatching false
            }
            // The sub-version counts as hundredths: version 29 with sub-version 30 gives 29.30 and
            // passes, while 29 with 28 gives 29.28 and fails.
            val oplusBuildVersion = OplusBuild.VERSION.SDK_VERSION + OplusBuild.VERSION.SDK_SUB_VERSION * 0.01
            AppLog.debug("appdetail", "OplusBuild version = $oplusBuildVersion")
            if (oplusBuildVersion < 29.29) {
                AppLog.debug("appdetail", "Only support addon version above 29.29")
                return@runCatching false
            }
            true
        }.getOrElse { e ->
            AppLog.debug("appdetail", "isFlexibleActivitySupport error: ${e.message}")
            false
        }
    }

    /**
     * 判断Acitity存在时，点击位置是否在窗口内
     *
     * @param ev 触摸事件
     * @return true = 在窗口外；false = 窗口内
     */
    @JvmStatic
    private fun isTouchOutsideWindow(activity: Activity?, ev: MotionEvent?): Boolean {
        var isTouchOutside = false
        if (activity != null && ev != null) {
            val x = ev.x.toInt()
            val y = ev.y.toInt()
            // The coordinates are compared with the decor view's size, and touches up to the
            // window touch slop past its edges still count as inside. With a slop of 16 and a
            // width of 1000, x = 1010 is inside and x = 1017 is outside.
            val touchSlop = ViewConfiguration.get(activity).scaledWindowTouchSlop
            val decorView = activity.window.decorView
            if (x < -touchSlop
                || y < -touchSlop
                || x > decorView.width + touchSlop
                || y > decorView.height + touchSlop
            ) {
                isTouchOutside = true
            }
        }
        return isTouchOutside
    }

    /**
     * 判断事件是否为flexible窗口外点击事件
     */
    @JvmStatic
    fun isOutsideTouchEvent(activity: Activity?, ev: MotionEvent?): Boolean {
        ev ?: return false
        // True only for a flexible-sized window when the event is an up outside the bounds or an
        // ACTION_OUTSIDE event; a null activity or configuration gives false.
        return activity?.resources?.configuration?.let { config ->
            isFlexibleActivitySuitable(config) && ((ev.action == MotionEvent.ACTION_UP && isTouchOutsideWindow(activity, ev))
                    || ev.action == MotionEvent.ACTION_OUTSIDE)
        } ?: false
    }

    @JvmStatic
    fun startActivityFlexible(context: Activity, intent: Intent, requestCode: Int?) {
        try {
            // Both checks must pass, or the intent starts as a plain launch. A null requestCode
            // selects startActivity, and any other value selects startActivityForResult.
            if (RouteInfo.isFlexibleDevice() && isFlexibleSupported()) {
                // 分屏打开详情页
                val bundle = ActivityOptions.makeBasic()
                val options = Bundle().also {
                    it.putBoolean("androidx.activity.StartFlexibleActivity", true)
                    it.putBoolean("androidx.activity.FlexibleDescendant", true)
                    it.putInt("androidx.activity.FlexiblePosition", 2)
                }
                if (requestCode == null) {
                    // The three flexible flags reach the launch through setExtraBundle applied to
                    // the basic options.
                    context.startActivity(intent, FlexibleWindowManager.getInstance().setExtraBundle(bundle, options));
                } else {
                    context.startActivityForResult(intent, requestCode, FlexibleWindowManager.getInstance().setExtraBundle(bundle, options))
                }
            } else {
                if (requestCode == null) {
                    context.startActivity(intent)
                } else {
                    context.startActivityForResult(intent, requestCode)
                }
            }
        } catch (e: Exception) {
            // Any launch failure, such as a missing target activity, is only logged, so callers
            // get no signal.
            AppLog.warn("appdetail", "startSettingsActivity error: ${e.message}")
        }
    }

    @JvmStatic
    fun startFragmentFlexible(context: Fragment, intent: Intent, requestCode: Int?) {
        try {
            // Same decision as startActivityFlexible, but the launch goes through the fragment, so
            // a requested result is delivered to the fragment rather than to its activity.
            if (RouteInfo.isFlexibleDevice() && isFlexibleSupported()) {
                // 分屏打开详情页
                val bundle = ActivityOptions.makeBasic()
                val options = Bundle().also {
                    it.putBoolean("androidx.activity.StartFlexibleActivity", true)
                    it.putBoolean("androidx.activity.FlexibleDescendant", true)
                    it.putInt("androidx.activity.FlexiblePosition", 2)
                }
                if (requestCode == null) {
                    context.startActivity(intent, FlexibleWindowManager.getInstance().setExtraBundle(bundle, options));
                } else {
                    context.startActivityForResult(intent, requestCode, FlexibleWindowManager.getInstance().setExtraBundle(bundle, options))
                }
            } else {
                if (requestCode == null) {
                    context.startActivity(intent)
                } else {
                    context.startActivityForResult(intent, requestCode)
                }
            }
        } catch (e: Exception) {
            AppLog.warn("appdetail", "startSettingsActivity error: ${e.message}")
        }
    }
}
