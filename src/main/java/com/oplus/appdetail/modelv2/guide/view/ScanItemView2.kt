/*
 * Shows one scan label beside a loading animation in a horizontal row of fixed height, centred in
 * a `FrameLayout` parent. The label view is found when the row is built. The animation view is
 * found and configured only on the first `setScanItem` call. Later calls only change the label
 * text.
 */
package com.oplus.appdetail.modelv2.guide.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.identity.AppDetailUtil

class ScanItemView2  @kotlin.jvm.JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr){
    private val scanItemView: TextView
    private lateinit var loadingView: EffectiveAnimationView

    init {
        LayoutInflater.from(context).inflate(R.layout.detail_guide_item_scan_view, this, true)
        // The width wraps its content and the height is a fixed dimension, so every row has the
        // same height whatever its text.
        val params = FrameLayout.LayoutParams(-2, this.resources.getDimensionPixelSize(R.dimen.detail_guide_card_header_fixed_height))
        // A gravity of 1 is `Gravity.CENTER_HORIZONTAL`, which centres the row across its parent.
        params.gravity = 1
        params.topMargin = this.resources.getDimensionPixelSize(R.dimen.detail_guide_card_scan_item_top_margin)
        this.layoutParams = params
        this.orientation = LinearLayout.HORIZONTAL
        this.scanItemView = this.findViewById(R.id.tv_scanning_item)
    }

    fun setScanItem(scanItem: String) {
        // The loading animation is looked up and set up only on first use
        if(!this::loadingView.isInitialized) {
            this.loadingView = this.findViewById(R.id.loading_view)
            AppDetailUtil.setLoadingAnimation(loadingView, this.context)
        }
        this.scanItemView.text = scanItem;
    }
}
