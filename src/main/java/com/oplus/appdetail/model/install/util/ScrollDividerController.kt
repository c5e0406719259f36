/*
 * Shows a top divider once a nested scroll view has scrolled away from its top, and a bottom
 * divider while more content lies below. attachListeners registers a global-layout listener and a
 * lifecycle observer, then applies the initial state. Each layout pass recomputes sizes from the
 * first child. When the content height changes and the content can scroll, a scroll listener is
 * added once. Both listeners feed updateDividerVisibility, which writes visibility only when the
 * cached shown flags differ. The owner's onDestroy removes both view-tree listeners.
 */
package com.oplus.appdetail.model.install.util

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garberex.appcompat.scrollview.COUINestedScrollView
import app.common.util.AppLog

class ScrollDividerController(
    private val scrollView: COUINestedScrollView,
    private val topDivider: View?,
    private val bottomDivider: View,
    private val lifecycleOwner: LifecycleOwner
) : DefaultLifecycleObserver {

    companion object {
    }

    /**
     * These sizes are cached by refreshMetrics; scrollRange is how far the content can scroll and
     * is never negative.
     */
    private var viewportHeight = 0
    private var contentHeight = 0
    private var scrollRange = 0
    /**
     * Holds the content height seen at the last handled layout pass. It starts at 0, so the first
     * pass with a measured, non-empty child counts as a change.
     */
    private var lastContentHeight = 0

    private var contentView: View? = null
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    // 分割线当前显示状态
    private var topDividerShown = false
    /**
     * Both flags start false, so a divider's visibility is only written once it first needs to be
     * shown.
     */
    private var bottomDividerShown = false

    private fun isScrollable(): Boolean {
        if (!refreshMetrics()) {
            return false
        }
        // Needs more than one pixel of range, the same threshold the bottom divider uses, so a
        // one-pixel overflow counts as not scrollable.
        return scrollRange > 1
    }

    private fun removeScrollListeners() {
        // Each removal checks isAlive because a dead ViewTreeObserver throws when used; errors are
        // logged and swallowed so teardown continues.
        scrollChangedListener?.let {
            try {
                val vto = scrollView.viewTreeObserver
                if (vto.isAlive) {
                    vto.removeOnScrollChangedListener(it)
                }
            } catch (e: Exception) {
                AppLog.error("ScrollDividerController", "removeScrollListener error: $e")
            }

        }
        globalLayoutListener?.let {
            try {
                val vto = scrollView.viewTreeObserver
                if (vto.isAlive) {
                    vto.removeOnGlobalLayoutListener(it)
                }
            } catch (e: Exception) {
                AppLog.error("ScrollDividerController", "removeScrollListener error: $e")
            }

        }
        // Clearing both references lets a later attachListeners call register again instead of
        // returning early.
        scrollChangedListener = null
        globalLayoutListener = null
    }


    private fun onGlobalLayout() {
        if (!refreshMetrics()) {
            return
        }
        val newContentHeight = contentHeight
        // Layout passes with unchanged content height are ignored, so a resize that changes only
        // the viewport does not refresh the dividers here.
        if (newContentHeight != lastContentHeight) {
            lastContentHeight = newContentHeight
            // 布局刚从不可滚动变为可滚动时，补挂 scrollChanged 监听（之前可能因不可滚动未挂）
            if (isScrollable()&& scrollChangedListener == null) {
                val listener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged() }
                scrollChangedListener = listener
                scrollView.viewTreeObserver.addOnScrollChangedListener(listener)
            }
            updateDividerVisibility()
        }
    }

    private fun onScrollChanged() {
        updateDividerVisibility()
    }


    private fun updateDividerVisibility() {
        if (!refreshMetrics()) {
            return
        }
        val scrollY = scrollView.scrollY

        // 只在状态真正变化时才设置 visibility = VISIBLE/GONE
        val shouldShowTop = scrollY > 0
        if (shouldShowTop != topDividerShown) {
            // topDivider may be null; the flag is still updated so later comparisons stay
            // consistent.
            topDivider?.visibility = if (shouldShowTop) View.VISIBLE else View.GONE
            topDividerShown = shouldShowTop
        }

        // Example: a height of 800 with 20 padding top and bottom gives a viewport of 760; content
        // of 1000 gives a range of 240. The top divider shows for any scrollY above 0, and the
        // bottom one for scrollY up to 238, hiding at 239 or 240.
        val shouldShowBottom = scrollRange > 1 && scrollY < scrollRange - 1
        if (shouldShowBottom != bottomDividerShown) {
            bottomDivider.visibility = if (shouldShowBottom) View.VISIBLE else View.GONE
            bottomDividerShown = shouldShowBottom
        }
    }

    private fun refreshMetrics(): Boolean {
        // With no child yet, it returns false and leaves the old sizes in place, and every caller
        // then skips its work.
        val child = scrollView.getChildAt(0) ?: return false
        contentView = child
        viewportHeight = scrollView.height - scrollView.paddingTop - scrollView.paddingBottom
        contentHeight = contentView!!.height
        scrollRange = (contentHeight - viewportHeight).coerceAtLeast(0)
        return true
    }

    fun attachListeners() {
        // Repeat calls do nothing while the layout listener is registered.
        if (globalLayoutListener != null) return

        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener!!)
        lifecycleOwner.lifecycle.addObserver(this)
        // The initial state is applied at once; before layout all sizes are 0, which leaves both
        // dividers hidden.
        updateDividerVisibility()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        removeScrollListeners()
    }

}
