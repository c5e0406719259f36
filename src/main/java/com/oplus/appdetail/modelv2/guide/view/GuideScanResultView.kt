/*
 * A scrollable result card for an app risk scan. Each public show method fills the inflated card:
 * it sets the title colour, stores a result type, binds the title, sets the description, may add
 * risk rows and sets a two-colour gradient behind the card. bindTitle reads resultType, so every
 * show method that calls it sets the type first. resetResultView returns the card to the waiting
 * state, with type 0. onMeasure caps the card's height at 212dp, and the ScrollView scrolls
 * whatever doesn't fit.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import app.detail.util.SpannableHelper
import app.detail.util.UiUtil

import com.oplus.appdetail.R
import com.oplus.appdetail.base.drawable.GradientAngularDrawable
import com.oplus.appdetail.base.view.RoundLinearLayout
import com.oplus.appdetail.base.view.getMarginLayoutParams
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.modelv2.guide.helper.GuideTextMapper

import app.ui.DarkModeUtil
import kotlin.math.min
import theme.ThemeAttrResolver

public final class GuideScanResultView @JvmOverloads public constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {
    /**
     * Selects the title text through GuideTextMapper: 1 safe, 2 sensitive permission, 3 complete,
     * 4 alert, 5 install check, 6 danger, 7 warning. 0 means reset, and bindTitle then does
     * nothing.
     */
    private var resultType = 0

    private lateinit var scanResultContainer: RoundLinearLayout
    private lateinit var tvResultTitle: TextView
    private lateinit var tvResultDesc: TextView
    private lateinit var titleDividerLine: View
    /**
     * Upper bound in pixels for the measured height; onMeasure applies it.
     */
    private val maxHeight: Int

    init {
        maxHeight = UiUtil.dp2px(getContext(), 212f)
        resultType = 1
        // Scroll and fading-edge setup runs before the content is inflated, so all four lateinit
        // views exist by the time the constructor returns.
        setupContainer()
        initViews()
    }

    private fun initViews() {
        // attachToRoot is true, so the layout's root becomes the ScrollView's only child and the
        // findViewById lookups below can reach its views.
        LayoutInflater.from(context).inflate(R.layout.guide_result_content, this, true)

        scanResultContainer = findViewById<RoundLinearLayout>(R.id.scan_result_container)
        tvResultTitle = findViewById<TextView>(R.id.tv_result_title)
        tvResultDesc = findViewById<TextView>(R.id.tv_result_desc)
        titleDividerLine = findViewById(R.id.divider_line)
    }

    private fun setupContainer() {
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height; onMeasure still
        // caps the height.
        setLayoutParams(FrameLayout.LayoutParams(-1, -2))
        DarkModeUtil.setForceDarkAllowed(this, false)
        // 2 is View.OVER_SCROLL_NEVER, which turns off the overscroll glow.
        setOverScrollMode(2)
        setVerticalScrollBarEnabled(true)
        setVerticalFadingEdgeEnabled(true)
        setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.guide_fading_edge_height))
    }

    // Shrinks the title to 21dp when it does not fit into the available width
    private fun fitTitleTextSize() {
        // Needs a laid-out title: before layout the width is 0, contentWidth goes negative and any
        // text would shrink. Example: width 300px, 16px padding on each side, so the content is
        // 268px; text measuring 290px drops to 21dp. It only shrinks and never checks again at
        // 21dp.
        val textStr = tvResultTitle.text.toString()
        val contentWidth = tvResultTitle.width - tvResultTitle.paddingLeft - tvResultTitle.paddingRight
        val paint = tvResultTitle.paint
        paint.setTextSize(tvResultTitle.textSize)

        if (paint.measureText(textStr) > contentWidth) {
            tvResultTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f)
        }
    }

    private fun applyBackgroundGradient(startColor: Int, endColor: Int) {
        // Posted so width and height are read after layout instead of as 0. Example: width 1000
        // and height 400 give a gradient from (60, 0) to (90, 400), which runs almost straight
        // down. Corners are rounded by 16dp.
        post {
            val viewWidth = width
            val viewHeight = height

            val gradientDrawable = GradientAngularDrawable.GradientAngularDrawableBuilder()
                .setColors(intArrayOf(startColor, endColor))
                .setStart(viewWidth * 0.06f, 0.0f)
                .setEnd(viewWidth * 0.09f, viewHeight * 1.0f)
                .setRadius(UiUtil.dp2px(getContext(), 16f).toFloat())
                .build()

            setBackground(gradientDrawable)
        }
    }

    /**
     * 扫描风险数据
     */
    private fun addRiskItems(risks: List<BaseRisk>, color: Int) {
        // Appends one RiskItemView per risk, in list order, each drawn in the given colour. Only
        // the last row gets an 18dp bottom margin, and it is set after addView, so the container
        // has already given that row layout params. An empty list adds no rows, riskItemView stays
        // null and no margin changes.
        var layoutParams: ViewGroup.MarginLayoutParams? = null
        var riskItemView: RiskItemView? = null
        val iterator = risks.iterator()

        while (iterator.hasNext()) {
            val guideRisk = iterator.next()
            riskItemView = RiskItemView(getContext())
            SpannableHelper.applyTextColor(guideRisk.description, ThemeAttrResolver.getAttrColor(getContext(), R.attr.guideDangerColorLabel60))

            riskItemView.setRisk(guideRisk.riskName, guideRisk.description, color)
            scanResultContainer.addView(riskItemView)
        }

        if (riskItemView != null) {
            layoutParams = riskItemView.getMarginLayoutParams()
        }

        if (layoutParams != null) {
            layoutParams.bottomMargin = UiUtil.dp2px(getContext(), 18f)
        }
    }

    /**
     * Sets the title from resultType and useDetail. The layout listener removes itself before it
     * fits the text, so each bind fits the title once, after the new string has been laid out.
     * Returns at type 0, which keeps the default title from resetResultView.
     */
    fun bindTitle(useDetail: Boolean) {
        if (resultType == 0) {
            return
        }

        tvResultTitle.setText(GuideTextMapper.getRiskTextRes(resultType, useDetail))
        tvResultTitle.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tvResultTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                fitTitleTextSize()
            }
        })
    }

    /**
     * Warning result, type 7. Rows and colour come first; resultType must be set before bindTitle.
     * Light mode ends the gradient at the -1 colour int, and dark mode ends it at the translucent
     * colour.
     */
    fun showWarningResult(useDetail: Boolean, risks: List<BaseRisk>) {
        val textColor = greenColor
        addRiskItems(risks, textColor)
        tvResultTitle.setTextColor(textColor)
        resultType = 7
        bindTitle(useDetail)
        tvResultDesc.setText(R.string.guide_danger_result_desc)
        if (DarkModeUtil.isDarkMode(getContext())) {
            applyBackgroundGradient(darkGreenColor, translucentWhiteColor)
        } else {
            applyBackgroundGradient(lightGreenColor, -1)
        }
    }

    /**
     * Danger result, type 6: red rows and title, and a description that suggests retrying the
     * uninstall.
     */
    fun showDangerResult(useDetail: Boolean, risks: List<BaseRisk>) {
        val textColor = redColor
        addRiskItems(risks, textColor)
        tvResultTitle.setTextColor(textColor)
        resultType = 6
        bindTitle(useDetail)
        tvResultDesc.setText(R.string.guide_danger_retry_uninstall)
        if (DarkModeUtil.isDarkMode(getContext())) {
            applyBackgroundGradient(darkRedColor, translucentWhiteColor)
        } else {
            applyBackgroundGradient(lightRedColor, -1)
        }
    }

    /**
     * Complete result, type 3. Apart from its type it matches the warning result: green rows, the
     * same description and the same gradient.
     */
    fun showCompleteResult(useDetail: Boolean, risks: List<BaseRisk>) {
        val textColor = greenColor
        addRiskItems(risks, textColor)
        tvResultTitle.setTextColor(textColor)
        resultType = 3
        bindTitle(useDetail)
        tvResultDesc.setText(R.string.guide_danger_result_desc)
        if (DarkModeUtil.isDarkMode(getContext())) {
            applyBackgroundGradient(darkGreenColor, translucentWhiteColor)
        } else {
            applyBackgroundGradient(lightGreenColor, -1)
        }
    }

    /**
     * Alert result, type 4: orange rows and title, and the general risk description.
     */
    fun showAlertResult(useDetail: Boolean, risks: List<BaseRisk>) {
        val textColor = orangeColor
        addRiskItems(risks, textColor)
        tvResultTitle.setTextColor(textColor)
        resultType = 4
        bindTitle(useDetail)
        tvResultDesc.setText(R.string.guide_risk_result_desc)

        if (DarkModeUtil.isDarkMode(getContext())) {
            applyBackgroundGradient(darkOrangeColor, translucentWhiteColor)
        } else {
            applyBackgroundGradient(lightOrangeColor, -1)
        }
    }

    /**
     * Install-check result, type 5. The detail label is placed into a format string and then made
     * clickable in the same string, in orange, with weight 500. LinkMovementMethod lets the span
     * receive taps and call installSpannableClick.
     */
    fun showInstallCheckResult(useDetail: Boolean, risks: List<BaseRisk>, installSpannableClick: (View) -> Unit) {
        val textColor = orangeColor
        addRiskItems(risks, textColor)
        tvResultTitle.setTextColor(textColor)
        resultType = 5
        bindTitle(useDetail)

        val installString = getResources().getString(R.string.enhance_check_detail)
        val guideRiskAlertColor = getResources().getString(R.string.guide_risk_install_check_detail, installString)
        val riskDescription = SpannableHelper.createClickableSpan(guideRiskAlertColor, installString, textColor, installSpannableClick)
        tvResultDesc.setText(SpannableHelper.applyTextWeight(500, riskDescription))
        tvResultDesc.setMovementMethod(LinkMovementMethod.getInstance())

        if (DarkModeUtil.isDarkMode(getContext())) {
            applyBackgroundGradient(darkOrangeColor, translucentWhiteColor)
        } else {
            applyBackgroundGradient(lightOrangeColor, -1)
        }
    }

    /**
     * Leaves resultType alone and doesn't call bindTitle, so the title is a fixed string, with no
     * fitting and no gradient. The card gets a flat themed background with 16dp corners. useDetail
     * chooses a tappable continue-install link or plain uninstall text.
     */
    fun showSimplifyMode(useDetail: Boolean, onContinueClick: (View) -> Unit) {
        tvResultTitle.setTextColor(UiUtil.getAppThemeAttr(R.attr.guideGeneralLabel100))
        tvResultTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        if (Build.VERSION.SDK_INT >= 28) {
            // Typeface.create with a numeric weight exists only from API 28, so older devices keep
            // the default weight.
            tvResultTitle.setTypeface(Typeface.create(Typeface.DEFAULT, 500, false))
        }
        tvResultTitle.setText(R.string.guide_simplify_default_title)
        tvResultTitle.setPadding(0, UiUtil.dp2px(tvResultTitle.getContext(), 1.5f), 0, UiUtil.dp2px(tvResultTitle.getContext(), 1.5f))
        titleDividerLine.setVisibility(View.GONE)
        val clickableText = getResources().getString(R.string.continue_install)
        val guideRiskAlertColor = getResources().getString(R.string.simplify_mode_install_auth_content)
        val uninstallString = getResources().getString(R.string.simplify_mode_uninstall_content)

        if (useDetail) {
            val ssb = SpannableHelper.createLinkSpan(getContext(), guideRiskAlertColor, clickableText) { v -> onContinueClick(v) }
            tvResultDesc.setText(ssb)
            tvResultDesc.setMovementMethod(LinkMovementMethod.getInstance())
        } else {
            tvResultDesc.setText(uninstallString)
        }

        tvResultDesc.setTextColor(UiUtil.getAppThemeAttr(R.attr.guideGeneralLabel60))
        scanResultContainer.setRadius(UiUtil.dp2px(getContext(), 16f))
        scanResultContainer.setCardBackgroundColor(UiUtil.getAppThemeAttr(R.attr.guideCardBackground))
        val layoutParams = tvResultDesc.getMarginLayoutParams()
        if (layoutParams != null) {
            layoutParams.topMargin = UiUtil.dp2px(getContext(), 8f)
        }

        val param = tvResultDesc.getMarginLayoutParams()
        if (param != null) {
            param.bottomMargin = UiUtil.dp2px(getContext(), 18f)
        }
    }

    /**
     * Safe result, type 1. It adds no risk rows and hides the divider, and the description sits
     * 4dp below the title and 18dp above the card's bottom.
     */
    fun showSafeResult(useDetail: Boolean) {
        tvResultTitle.setTextColor(greenColor)
        resultType = 1
        bindTitle(useDetail)
        tvResultDesc.setText(R.string.guide_safe_result_desc)
        titleDividerLine.setVisibility(View.GONE)
        val layoutParams = tvResultDesc.getMarginLayoutParams()
        if (layoutParams != null) {
            layoutParams.bottomMargin = UiUtil.dp2px(getContext(), 18f)
        }

        val lp = tvResultDesc.getMarginLayoutParams()
        if (lp != null) {
            lp.topMargin = UiUtil.dp2px(getContext(), 4f)
        }

        if (DarkModeUtil.isDarkMode(getContext())) {
            applyBackgroundGradient(darkGreenColor, translucentWhiteColor)
        } else {
            applyBackgroundGradient(lightGreenColor, -1)
        }
    }

    /**
     * Sensitive-permission result, type 2. It builds a single row: the count picks the plural form
     * and also fills the format argument, and the detail label inside the description is
     * clickable. The 18dp margin is set before addView, so it applies only if the new row already
     * has margin params.
     */
    fun showSensitivePermission(useDetail: Boolean, sensitivePermissionSize: Int, sensitivePermClickListener: (View) -> Unit) {
        val textColor = greenColor
        tvResultTitle.setTextColor(textColor)
        resultType = 2
        bindTitle(useDetail)
        tvResultDesc.setText(R.string.guide_danger_result_desc)
        val riskTitle = getResources().getQuantityString(R.plurals.guide_list_risk_has_sensitive_perm_risk, sensitivePermissionSize, sensitivePermissionSize)
        val detailText = getResources().getString(R.string.sensitive_permission_detail_text)
        val guideRiskAlertColor = getResources().getQuantityString(R.plurals.guide_list_risk_sensitive_perm_desc, sensitivePermissionSize, sensitivePermissionSize, detailText)
        val ssb = SpannableHelper.createClickableSpan(guideRiskAlertColor, detailText, textColor) { sensitivePermClickListener(it) }
        val riskItemView = RiskItemView(getContext())
        val layoutParams = riskItemView.getMarginLayoutParams()
        if (layoutParams != null) {
            layoutParams.bottomMargin = UiUtil.dp2px(getContext(), 18f)
        }

        riskItemView.setRisk(riskTitle, ssb, textColor)
        scanResultContainer.addView(riskItemView)

        if (DarkModeUtil.isDarkMode(getContext())) {
            applyBackgroundGradient(darkGreenColor, translucentWhiteColor)
        } else {
            applyBackgroundGradient(lightGreenColor, -1)
        }
    }

    /**
     * Keeps the parent's mode but caps the size. Example: at 3x density maxHeight is 636px, so
     * AT_MOST 800 becomes AT_MOST 636 and EXACTLY 500 stays 500.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val limitedHeight = MeasureSpec.getSize(heightMeasureSpec)
        val finalHeight = min(limitedHeight, maxHeight)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.getMode(heightMeasureSpec)))
    }

    /**
     * Waiting state. resultType 0 makes later bindTitle calls return until a show method sets a
     * type. The title goes back to 20dp at weight 500, which undoes any shrink by
     * fitTitleTextSize. The flat card background and margins match simplify mode, except that the
     * divider is also hidden here.
     */
    fun resetResultView() {
        resultType = 0
        tvResultTitle.setTextColor(UiUtil.getThemeAttr(tvResultTitle.getContext(), R.attr.guideGeneralLabel100))
        tvResultTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f)
        if (Build.VERSION.SDK_INT >= 28) {
            tvResultTitle.setTypeface(Typeface.create(Typeface.DEFAULT, 500, false))
        }

        tvResultTitle.setText(R.string.guide_title_default)
        tvResultDesc.setTextColor(UiUtil.getAppThemeAttr(R.attr.guideGeneralLabel60))
        tvResultDesc.setText(R.string.guide_title_default_waiting_desc)
        titleDividerLine.setVisibility(View.GONE)
        scanResultContainer.setRadius(UiUtil.dp2px(getContext(), 16f))
        scanResultContainer.setCardBackgroundColor(UiUtil.getAppThemeAttr(R.attr.guideCardBackground))
        val layoutParams = tvResultDesc.getMarginLayoutParams()
        if (layoutParams != null) {
            layoutParams.bottomMargin = UiUtil.dp2px(getContext(), 18f)
        }

        val lp = tvResultDesc.getMarginLayoutParams()
        if (lp != null) {
            lp.topMargin = UiUtil.dp2px(getContext(), 8f)
        }
    }

    /**
     * Shared colours. The plain ones colour the titles and rows, the light and dark ones start the
     * gradient in light and dark mode, and translucentWhiteColor ends every dark-mode gradient.
     */
    companion object {
        private val greenColor = Color.parseColor("#00990F")
        private val lightGreenColor = Color.parseColor("#F3FFF2")
        private val darkGreenColor = Color.parseColor("#101A0F")
        private val orangeColor = Color.parseColor("#EB6E00")
        private val lightOrangeColor = Color.parseColor("#FFF7F0")
        private val darkOrangeColor = Color.parseColor("#1A140F")
        private val redColor = Color.parseColor("#DB382C")
        private val lightRedColor = Color.parseColor("#FFF5F5")
        private val darkRedColor = Color.parseColor("#1A0F0F")
        private val translucentWhiteColor = Color.parseColor("#1AFFFFFF")
    }
}
