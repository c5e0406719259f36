/*
 * Builds a rounded card that lists one scan row per string in the `depth_scan_items` array
 * resource and steps through them with a loading indicator. The init block inflates the layout,
 * applies card padding, radius and background, then creates the rows. Each row is both added to
 * the view and queued. Every `showNextItem` call stops the current row's loading and starts it on
 * the next queued row.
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

class DepthScanLayout @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RoundLinearLayout(context, attrs, defStyleAttr) {
    /**
     * Holds rows not yet activated, in resource order; `poll` removes each row, so a row is
     * activated only once.
     */
    private val scanItemQueue: java.util.Queue<ScanItemView> = java.util.LinkedList<ScanItemView>()
    private var currentItem: ScanItemView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.detail_guide_depth_scan_layout, this, true)
        // Fills the parent's width and wraps its content height.
        layoutParams = LinearLayout.LayoutParams(-1, -2)
        orientation = LinearLayout.VERTICAL
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.detail_guide_card_padding)
        setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize,
            resources.getDimensionPixelSize(R.dimen.detail_guide_card_padding_bottom))
        // The corner radius reuses the side padding size.
        setRadius(dimensionPixelSize)
        setCardBackgroundColor(UiUtil.getAppThemeAttr(R.attr.detailGuideCardBackgroundColor))
        loadScanItems()
        DarkModeUtil.setForceDarkAllowed(this, false)
    }

    private fun loadScanItems() {
        var itemViewList: Array<String> = this.resources.getStringArray(R.array.depth_scan_items)
        for (item in itemViewList) {
            val scanItemView = ScanItemView(this.context)
            scanItemView.setScanItem(item)
            scanItemQueue.add(scanItemView)
            this.addView(scanItemView)
        }
    }

    /**
     * With three rows, the first call starts row one and the third starts row three. The fourth
     * call stops row three, `poll` returns null, and later calls do nothing.
     */
    fun showNextItem() {
        currentItem?.stopLoading()
        currentItem = scanItemQueue.poll()
        currentItem?.startLoading()
    }
}
