/*
 * One row of a scan list: a label and a loading animation. startLoading turns the label to the
 * active color and shows the tinted animation. setScanItem sets the text and goes back to the
 * subitem color, and stopLoading hides the animation.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.nearme.common.util.AppUtil
import com.oplus.anim.EffectiveAnimationView
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.identity.AppDetailUtil
import app.ui.DarkModeUtil

class ScanItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val scanItemText: TextView
    private val scanLoadingView: EffectiveAnimationView
    /**
     * Both colors are read once from the app context when the row is built.
     */
    private val itemColor: Int = AppUtil.getAppContext().getColor(R.color.color_assistant_scan_subitem)
    private val activeColor: Int = AppUtil.getAppContext().getColor(R.color.color_assistant_scan_item)

    init {
        // Fixed row height and top margin from dimens, set before inflation.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.cdo_install_scan_item_height)
        ).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.cdo_install_scan_item_top_margin)
        }
        LayoutInflater.from(context).inflate(R.layout.item_guide_scan_text2, this, true)
        scanItemText = findViewById(R.id.tv_scan_item)
        scanLoadingView = findViewById(R.id.scan_loading)
        DarkModeUtil.setForceDarkAllowed(this, false)
    }

    /**
     * Resets the color, so calling it after startLoading removes the active highlight.
     */
    fun setScanItem(scanItemStr: String) {
        scanItemText.text = scanItemStr
        scanItemText.setTextColor(itemColor)
    }

    /**
     * GONE removes the animation's space from the row.
     */
    fun stopLoading() {
        scanLoadingView.h()
        scanLoadingView.visibility = View.GONE
    }

    fun startLoading() {
        scanItemText.setTextColor(activeColor)
        // The animation is tinted with the subitem color, while the text uses the active color.
        scanLoadingView.setColorFilter(resources.getColor(R.color.color_assistant_scan_subitem))
        scanLoadingView.visibility = View.VISIBLE
        AppDetailUtil.setLoadingAnimation(scanLoadingView, context)
    }
}
