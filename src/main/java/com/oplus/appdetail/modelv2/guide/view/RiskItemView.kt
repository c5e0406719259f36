/*
 * Shows one risk entry as a name line above a description line, spaced from the previous entry by
 * a top margin. `setRisk` fills both lines. When the description is a `SpannableStringBuilder`, it
 * is also styled and made tappable for links.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.appdetail.R
import app.detail.util.SpannableHelper

class RiskItemView @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val riskNameView: TextView
    private val riskDescView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.detail_guide_item_risk_view, this, true)
        val params = LinearLayout.LayoutParams(-1, -2)
        // The top margin separates this entry from the view stacked above it.
        params.topMargin = this.resources.getDimensionPixelSize(R.dimen.guide_divider_height)
        this.layoutParams = params
        this.orientation = LinearLayout.VERTICAL
        riskNameView = findViewById(R.id.tv_risk_name);
        riskDescView = findViewById(R.id.tv_risk_desc);
    }

    /**
     * The colour is applied to `riskDesc` in place before it is shown. A plain `CharSequence` is
     * shown as given; only a `SpannableStringBuilder` gets the extra styling.
     */
    fun setRisk(riskName: CharSequence, riskDesc: CharSequence, color: Int) {
        riskNameView.text = riskName;
        SpannableHelper.applySpanColor(riskDesc, color)
        riskDescView.text = riskDesc
        if (riskDesc is SpannableStringBuilder) {
            // This replaces the text set just above with the weighted version of the same
            // description.
            riskDescView.text = SpannableHelper.applyTextWeight(0x1F4, riskDesc);
            // Without `LinkMovementMethod`, clickable spans in the description would not react to
            // taps.
            riskDescView.movementMethod = LinkMovementMethod.getInstance();
        }
    }

}
