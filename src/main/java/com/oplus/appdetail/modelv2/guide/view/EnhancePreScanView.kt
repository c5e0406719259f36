/*
 * Shows a pre-scan guide card whose title, scan link text and visible sections depend on the
 * protect plan from ExperimentManager. The layout is inflated on construction and filled once by
 * initView. The clickable scan text calls the callback stored by setScanAction at the moment of
 * the click, so that callback can be set after the view is built.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.AppCardBinding
import com.oplus.appdetail.R
import com.oplus.appdetail.model.experiment.ExperimentManager
import app.detail.util.PelleNixHelper
import app.detail.util.SpannableHelper
import app.detail.util.UiUtil

class EnhancePreScanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Must stay above the init block, because property initializers run in declaration order and
     * initView reads this binding.
     */
    private val viewBinding: AppCardBinding =
        AppCardBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * 扫描动作点击回调。
     */
    private var scanAction: (() -> Unit)? = null

    init {
        initView()
    }

    /**
     * The cast holds only while the child sits directly in a LinearLayout. Assigning the params
     * back is what applies the new 2dp margin.
     */
    private fun applyTopMargin(view: TextView) {
        (view.layoutParams as LayoutParams).apply {
            topMargin = UiUtil.dp2px(context, 2f)
            view.layoutParams = this
        }
    }

    private fun initView() {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        val appName = PelleNixHelper.getAppTitle(context)
        val title: String
        val scanText: String

        // planA hides the default section. planB and planC also reveal the enhanced header, badge
        // and description and add top margins to both tips. Any other value keeps the default
        // section and uses a title formatted with the app name.
        when (ExperimentManager.getExpProtectPlan()) {
            "planA" -> {
                viewBinding.defaultPlanView.visibility = View.GONE
                title = context.getString(R.string.plan_a_block_title)
                scanText = context.getString(R.string.start_scan)
                viewBinding.tvSafetyTip.text = title
            }

            "planB", "planC" -> {
                viewBinding.defaultPlanView.visibility = View.GONE
                viewBinding.enhanceHeader.visibility = View.VISIBLE
                viewBinding.enhanceBadge.visibility = View.VISIBLE
                viewBinding.enhanceDesc.visibility = View.VISIBLE
                viewBinding.tvScanTips.apply {
                    (layoutParams as? MarginLayoutParams)?.let { }
                }
                applyTopMargin(viewBinding.tvSafetyTip)
                applyTopMargin(viewBinding.tvScanTips)
                title = context.getString(R.string.plan_a_block_title)
                scanText = context.getString(R.string.start_privacy_scan)
                viewBinding.tvSafetyTip.text = title
            }

            else -> {
                title = context.getString(R.string.guide_pre_detect_title, appName)
                scanText = context.getString(R.string.open_protect_scan)
                viewBinding.tvSafetyTip.text = title
            }
        }

        // The plan is read a second time here: only planC gets its own tip string, and every other
        // plan uses the privacy scan tip.
        val defaultTip = SpannableHelper.buildClickableText(
            context, scanText,
            if (ExperimentManager.getExpProtectPlan() == "planC")
                context.getString(R.string.google_check_panel_tip)
            else
                context.getString(R.string.start_scan_privacy_tip)
        ) {
            // scanAction is read at click time, so a click does nothing until setScanAction has
            // been called.
            scanAction?.invoke()
        }

        viewBinding.tvScanTips.apply {
            text = SpannableHelper.applyTextWeight(500, defaultTip)
            // LinkMovementMethod is needed for the clickable span to receive clicks. The
            // transparent highlight hides the tap highlight.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun setScanAction(scanAction: () -> Unit) {
        this.scanAction = scanAction
    }
}
