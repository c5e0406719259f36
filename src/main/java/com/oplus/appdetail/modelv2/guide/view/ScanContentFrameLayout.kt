/*
 * Hosts the guide's scan area and swaps child views as the flow moves on: loading card, pre-scan
 * prompt, a scanning view (depth scan or install scan), then a result view. Each view is held in
 * its own field, and a show method removes the views it replaces and clears their fields, so a
 * null field means that view is not shown. showNextScanItem sends progress to whichever scanning
 * view exists. The result views fade in over 450 ms.
 */
package com.oplus.appdetail.modelv2.guide.view

import com.oplus.appdetail.modelv2.guide.helper.*
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.garberex.appcompat.animation.f_2
import com.oplus.appdetail.modelv2.guide.helper.AlphaAnimationHelper
import com.oplus.appdetail.modelv2.guide.helper.IGuideDataFetcher
import com.oplus.appdetail.modelv2.guide.presenter.InstallSpannablePresenter
import com.oplus.appdetail.modelv2.guide.presenter.SensitivePermClickPresenter
import app.common.util.AppLog
import app.scene.SceneState
import app.scene.risks

class ScanContentFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ScanContentFrameLayout"
    }

    /**
     * Current child views; null means the view is not attached through these fields.
     */
    private var loadingView: GuideCardLayout? = null
    private var scanningView: DepthScanLayout? = null
    private var installScanView: ScanItemView2? = null
    private var preScanView: EnhancePreScanView? = null
    private var scanResultView: GuideScanResultView? = null

    /**
     * Replaces only an earlier loading card; the other children stay.
     */
    fun showLoadingView() {
        loadingView?.let { removeView(it) }
        loadingView = null
        loadingView = GuideCardLayout(context)
        addView(loadingView)
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun showScanResult(hasRisk: Boolean, guideDataFetcher: IGuideDataFetcher) {
        scanResultView = GuideScanResultView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        // Each scene calls its own result method: Compatibility calls showWarningResult, Warning
        // calls showCompleteResult, and Danger and Blocked both call showAlertResult. Any other
        // scene leaves the view as constructed.
        when (val strategy = guideDataFetcher.getStrategy()) {
            is SceneState.IdleScene -> scanResultView?.resetResultView()
            is SceneState.EmptyScene -> scanResultView?.showSafeResult(hasRisk)
            is SceneState.SensitivePermScene -> {
                val presenter = SensitivePermClickPresenter(
                    guideDataFetcher.packageName,
                    guideDataFetcher.jumpParam
                )
                scanResultView?.showSensitivePermission(
                    hasRisk,
                    strategy.shieldCount,
                    presenter.clickListener
                )
            }
            is SceneState.CompatibilityScene -> scanResultView?.showWarningResult(hasRisk, strategy.risks)
            is SceneState.WarningScene -> scanResultView?.showCompleteResult(hasRisk, strategy.risks)
            is SceneState.DangerScene -> scanResultView?.showAlertResult(hasRisk, strategy.risks)
            is SceneState.BlockedScene -> scanResultView?.showAlertResult(hasRisk, strategy.risks)
            is SceneState.ErrorScene -> {
                val presenter = InstallSpannablePresenter(guideDataFetcher)
                scanResultView?.showInstallCheckResult(
                    hasRisk,
                    strategy.risks,
                    presenter.clickListener
                )
            }
            is SceneState.AlertScene -> scanResultView?.showDangerResult(hasRisk, strategy.risks)
            else -> {}
        }
        removeView(scanningView)
        removeView(installScanView)
        scanningView = null
        installScanView = null
        addView(scanResultView)
        AlphaAnimationHelper.animateAlpha(scanResultView!!, 0f, 1f, 450L)
    }

    /**
     * The scanning view replaces the pre-scan and result views. Its growth animation is posted so
     * that it runs after the container is laid out.
     */
    fun showScanningView() {
        scanningView = DepthScanLayout(context)
        removeView(preScanView)
        scanResultView?.let { removeView(it) }
        scanResultView = null
        preScanView = null
        addView(scanningView)
        scanningView?.let { scanning ->
            scanning.post {
                // Grow the scanning view's height from zero up to this container's height
                val scanHeight = height
                // If the container has no height yet, the animation is skipped and the scanning
                // view keeps its own layout height.
                if (scanHeight <= 0) return@post
                // For example, a 900 px container animates the height from 0 to 900 over 450 ms,
                // setting layoutParams.height on each frame.
                ValueAnimator.ofInt(0, scanHeight).apply {
                    duration = 450L
                    interpolator = f_2()
                    addUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        // Reads the field on each frame, so once scanningView is cleared by a
                        // result call, the remaining frames change nothing.
                        scanningView?.layoutParams?.height = value
                        scanningView?.requestLayout()
                    }
                    start()
                }
            }
        }
    }

    /**
     * Install-scan alternative to the depth scan. It replaces the pre-scan and result views in the
     * same way.
     */
    fun showInstallScanView() {
        installScanView = ScanItemView2(context)
        removeView(preScanView)
        scanResultView?.let { removeView(it) }
        scanResultView = null
        preScanView = null
        addView(installScanView)
    }

    /**
     * Only adds the view; earlier children are not removed here.
     */
    fun showPreScanView(onStartScan: () -> Unit) {
        preScanView = EnhancePreScanView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        preScanView?.setScanAction(onStartScan)
        addView(preScanView)
    }

    /**
     * Unlike showScanResult, this also removes preScanView, so every scan-phase view is gone
     * before the simplified result fades in.
     */
    fun showScanResultWithContinue(hasRisk: Boolean, onContinueClick: (View) -> Unit) {
        scanResultView = GuideScanResultView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        removeView(scanningView)
        removeView(installScanView)
        removeView(preScanView)
        scanningView = null
        installScanView = null
        preScanView = null
        scanResultView?.showSimplifyMode(hasRisk, onContinueClick)
        addView(scanResultView)
        AlphaAnimationHelper.animateAlpha(scanResultView!!, 0f, 1f, 450L)
    }

    /**
     * The depth scan view wins if both exist, and it ignores the string. With neither view
     * present, only the log line runs.
     */
    fun showNextScanItem(scanItemStr: String) {
        AppLog.debug(TAG, "showNextScanItem $scanItemStr")
        if (scanningView != null) {
            scanningView?.showNextItem()
        } else {
            installScanView?.setScanItem(scanItemStr)
        }
    }
}
