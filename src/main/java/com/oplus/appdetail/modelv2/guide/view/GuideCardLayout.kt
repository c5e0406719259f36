/*
 * Sets up a rounded card container for the guide screen. It inflates its layout into itself,
 * stacks children vertically, and applies padding, corner radius and a theme background colour. It
 * uses the same styling steps as the depth-scan card, but adds no rows of its own.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.oplus.appdetail.R
import com.oplus.appdetail.base.view.RoundLinearLayout
import app.ui.DarkModeUtil
import app.detail.util.UiUtil

class GuideCardLayout @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RoundLinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.detail_guide_card_layout, this, true)
        // Fills the parent's width and wraps its content height.
        layoutParams = LinearLayout.LayoutParams(-1, -2)
        orientation = LinearLayout.VERTICAL
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.detail_guide_card_padding)
        setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize,
            resources.getDimensionPixelSize(R.dimen.detail_guide_card_padding_bottom))
        // The radius reuses the side padding size.
        setRadius(dimensionPixelSize)
        setCardBackgroundColor(UiUtil.getAppThemeAttr(R.attr.detailGuideCardBackgroundColor))
        DarkModeUtil.setForceDarkAllowed(this, false)
    }

}
