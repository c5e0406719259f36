/*
 * Handles the guide page's risk checkbox and the click it gates. The touch listener consumes every
 * touch on the checkbox. On release it reports the tap, then either forwards a click or, for an
 * unchecked box in a danger scene, passes the box to a lazily built BundledRiskManager. The
 * checked-change listener mirrors the box state into `checked`, which the debounced click listener
 * reads. For a safe result that listener shows a toast and a stat. Otherwise it either blocks with
 * a toast or counts the click, reports it and asks verifyResult to verify identity.
 */
package com.oplus.appdetail.modelv2.guide.listener

import com.oplus.appdetail.modelv2.guide.helper.*
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.garberex.appcompat.checkbox.COUICheckBox
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.model.guide.risk.control.BundledRiskManager
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import ui.DebounceClickListener
import app.scene.SceneState
import app.stat.GuideStatReporter

/**
 * CheckBox 相关功能处理
 */
class GuideCheckBoxHandler(iGuideDataFetcher: GuideDataFetcher) {

    /**
     * Built at most once, on the first qualifying touch, then reused. It stays null while the
     * guide result lists no risk with the bundled-download id, and confirmRisk is then skipped.
     */
    private var bundledRiskManager: BundledRiskManager? = null

    private val dataFetcher = iGuideDataFetcher

    // 点击计数
    private var clickCount = 0
    // CheckBox触摸计数
    private var touchCount = 0
    // CheckBox选中状态
    private var checked = false

    // 是否需要同意风险提示
    var riskConfirmed = false

    /**
     * The 500L passed to DebounceClickListener is its debounce interval, so rapid repeat taps
     * reach onDebounceClick only once.
     */
    val clickListener: View.OnClickListener = object : DebounceClickListener(500L) {
        override fun onDebounceClick(v: View?) {
            val activity = v?.context as? Activity
            // The toast text is read from the Activity's resources, so a view without an Activity
            // context is ignored.
            if (activity == null) {
                return
            }
            if (dataFetcher.isSafe){
                ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(activity.resources.getString(2131886664))
                GuideStatReporter.reportScanStateChange(dataFetcher.getStatPageKey(), dataFetcher.jumpParam, "5")
            }else{
                // 需要二次确认
                if (riskConfirmed && !checked) {
                    // 没有同意风险提示
                    ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(activity.resources.getString(2131886647))
                    GuideStatReporter.reportScanStateChange(dataFetcher.getStatPageKey(), dataFetcher.jumpParam, "1")
                } else { // 不需要二次确认
                    // Grows by one per click that passes the check and is sent with the report, so
                    // the third such click reports 3.
                    clickCount++
                    GuideStatReporter.reportScanResultClick(dataFetcher.getStatPageKey(), dataFetcher.jumpParam, clickCount, riskConfirmed,"")
                    // Nothing is verified when verifyResult is null.
                    dataFetcher.verifyResult?.verifyIdentity(1, dataFetcher.jumpParam.extJumpTag, dataFetcher.getStatPageKey())
                }
            }
        }
    }


    /**
     * The state is read back from the view, not from the Int argument.
     */
    val checkedChangeListener = COUICheckBox.c_2 { buttonView, isChecked -> this.onCheckedChanged(buttonView, isChecked) }

    private fun onCheckedChanged(
        v: COUICheckBox,
        isChecked: Int
    ) {
        // 同步CheckBox选中状态
        this.checked = v.isChecked
    }

    val touchListener = View.OnTouchListener { view, event ->
        this.onTouch(view, event)
    }

    private fun onTouch(view: View, event: MotionEvent): Boolean {
        val button = view as? COUICheckBox
        if (view.visibility != View.VISIBLE){
            // A hidden checkbox swallows the touch without reporting or clicking.
            return true
        }
        // Only a release on a COUICheckBox is handled; every other action is consumed with no
        // effect.
        if (event.action == MotionEvent.ACTION_UP && button != null) {
            touchCount++
            GuideStatReporter.reportCheckBoxClick(dataFetcher.getStatPageKey(), dataFetcher.jumpParam, touchCount,button.isChecked)
            // 未选中状态才弹窗
            val strategy = dataFetcher.strategy
            if (button.isChecked) {
                // Because the touch is consumed, this call is what delivers the click to the
                // view's click listener.
                view.performClick()
            } else if (strategy is SceneState.DangerScene) {
                if (this.bundledRiskManager == null) {
                    // Matches the risk by exact id; the first match wins.
                    val risk = dataFetcher.guideResult?.riskDtoList?.find { it.id == "Android.Riskware.Gray.Bundleddownload.A" }
                    if (risk != null) {
                        // findFragment throws if the view is not inside a fragment.
                        val fragment = FragmentManager.findFragment<Fragment>(view)
                        bundledRiskManager = BundledRiskManager(null, risk, fragment)
                    }
                }
                bundledRiskManager?.confirmRisk(button)
            } else {
                view.performClick()
            }
        }
        // Returning true consumes every event, so clicks reach the view only through the
        // performClick calls above.
        return true
    }
}
