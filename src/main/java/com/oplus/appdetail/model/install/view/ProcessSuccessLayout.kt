/*
 * A FrameLayout that switches between an installing panel (loading animation and text) and a
 * success panel (title, risk summary and an optional divider). It also hands out two ViewStubs so
 * that callers can inflate extra cards. The risk summary comes either from a given string resource
 * or from the risks that ShareDataManager holds for an install id. Those risk names are joined
 * into install_tips_8, and install_tips_9 is used when there are none. showOnly keeps exactly one
 * of the two panels visible.
 */
package com.oplus.appdetail.model.install.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import app.detail.util.UiUtil
import com.oplus.anim.EffectiveAnimationView
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.identity.AppDetailUtil
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.modelv2.helper.ShareDataManager

class ProcessSuccessLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val installLayout: LinearLayout
    private val loadingView: EffectiveAnimationView
    private val loadingText: TextView
    private val successLayout: LinearLayout
    private val titleView: TextView
    private val riskDetailView: TextView
    private val dividerLine: View
    private val bottomCardStub: ViewStub
    private val phoneManagerCardStub: ViewStub

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_process_success, this)

        installLayout = findViewById(R.id.layout_process_install)
        loadingView = findViewById(R.id.loading_view)
        loadingText = findViewById(R.id.loading_text)
        successLayout = findViewById(R.id.layout_install_success)
        titleView = findViewById(R.id.process_finish_title)
        riskDetailView = findViewById(R.id.process_risk_detail)
        dividerLine = findViewById(R.id.divider_line)
        bottomCardStub = findViewById(R.id.card_view_stub)
        phoneManagerCardStub = findViewById(R.id.phone_manager_card_view_stub)
    }

    fun showInstalling(@StringRes resId: Int) {
        showOnly(installLayout)
        AppDetailUtil.setLoadingAnimation(loadingView, context)
        loadingText.setText(resId)
    }

    fun showSuccess(@StringRes titleRes: Int, @StringRes riskRes: Int) {
        showOnly(successLayout)
        UiUtil.disableOverScroll(successLayout)
        loadingView.t()
        titleView.setText(titleRes)
        riskDetailView.setText(riskRes)
    }

    fun showSuccessWithRisk(
        @StringRes titleRes: Int,
        installId: String,
    ) {
        showOnly(successLayout)
        UiUtil.disableOverScroll(successLayout)
        loadingView.t()
        titleView.setText(titleRes)
        // A null or empty risk list falls back to the fixed install_tips_9 text.
        val risks = ShareDataManager.getApkRisks(installId)
        if (risks != null && risks.isNotEmpty()) {
            riskDetailView.text = buildRiskText(risks)
        } else {
            riskDetailView.setText(R.string.install_tips_9)
        }
    }

    fun showDivider() {
        // All padding of the success panel is cleared when the divider is shown; no method here
        // restores either of them.
        successLayout.setPadding(0, 0, 0, 0)
        dividerLine.visibility = View.VISIBLE
    }

    /**
     * The stub is returned as it is, not inflated; a ViewStub can be inflated only once, after
     * which it leaves its parent.
     */
    fun getBottomCardView(): ViewStub = bottomCardStub

    fun getPhoneManagerCardView(): ViewStub = phoneManagerCardStub

    private fun buildRiskText(risks: List<BaseRisk?>): String {
        val riskDesp = StringBuilder()
        for ((index, item) in risks.withIndex()) {
            riskDesp.append(item?.riskName)
            // The separator goes only between names, not after the last one: [A, B, C] gives
            // "A、B、C".
            if (index < risks.size - 1) {
                riskDesp.append("、")
            }
        }
        // The joined names are the single format argument of install_tips_8.
        return context.resources.getString(
            R.string.install_tips_8,
            riskDesp.toString()
        )
    }

    /**
     * Unlike ProcessHintLayout, the hidden panel here becomes GONE, so it takes up no space.
     */
    private fun showOnly(layout: LinearLayout) {
        if (this.visibility != View.VISIBLE) {
            this.visibility = View.VISIBLE
        }
        layout.visibility = View.VISIBLE
        if (layout != installLayout) {
            installLayout.visibility = View.GONE
        }
        if (layout != successLayout) {
            successLayout.visibility = View.GONE
        }
    }
}
