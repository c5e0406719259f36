/*
 * Shows text with a tail icon drawn right after the last character when there is room on the last
 * line, or on a new line when there is not. Changing contentText or measuring runs
 * handleOriginText, which appends either padding spaces or a newline to contentText and sets the
 * result as the real text. onDraw then puts tailDrawable at the end of the last laid-out line and
 * records a padded hit rectangle in drawableBounds. onTouchEvent tests ACTION_UP against that
 * rectangle and calls drawableClickListener. lastMeasuredWidth and displayedTextBuilder carry
 * state between measure passes so the text is not rebuilt needlessly.
 */
package com.oplus.appdetail.model.guide.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.oplus.appdetail.R
import logging.LogUtil
import kotlin.math.roundToInt

/**
 * 自定义文本控件：当文本占用空间右侧有空余空间则显示图标
 */
class DrawableEndTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // 尾部图标
    var tailDrawable: Drawable? = null

    // 上次测量的宽度（界面重复测量的时候，尽可能避免重复更新进行耗时计算）
    private var lastMeasuredWidth = 0

    interface DrawableClickListener {
        fun onDrawableClick()
    }
    var drawableClickListener: DrawableClickListener? = null

    // 图标的显示区域
    private val drawableBounds = Rect()

    // 图标的显示宽度
    private var drawableSize = resources.getDimensionPixelSize(R.dimen.oaps_common_title_tail_drawable_size)

    // 图标和文本右侧的间距
    private var drawableSpacing = resources.getDimensionPixelSize(R.dimen.oaps_common_title_tail_drawable_spacing)

    /**
     * Text last passed to setText: contentText plus trailing spaces or a newline; handleOriginText
     * compares against it to skip repeated work.
     */
    private var displayedTextBuilder = ""

    // 原始内容文本
    var contentText = ""
        set(value) {
            // Before the first measure measuredWidth is 0, so handleOriginText returns at once;
            // requestLayout leads to onMeasure, which runs it again with the real width.
            field = value
            handleOriginText(measuredWidth)
            requestLayout()
        }

    // 图标的点击区域padding
    private var iconnTouchPadding: Int = 0

    // 图标相对文字的竖直偏移值
    private var iconVerticalOffset: Int = 0

    init {
        runCatching {
            // Styleable attributes are read by index 0 to 3; if obtaining or reading them throws,
            // runCatching drops the error and the dimension-resource defaults stay.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableEndTextView, defStyleAttr, 0)
            typedArray.use { array ->
                with(array) {
                    drawableSize = getDimensionPixelSize(2, drawableSize)
                    drawableSpacing = getDimensionPixelSize(0, drawableSpacing)
                    iconnTouchPadding = getDimensionPixelSize(3, iconnTouchPadding)
                    iconVerticalOffset = getDimensionPixelSize(1, iconVerticalOffset)
                }
            }
        }
    }

    private fun handleOriginText(measuredWidth: Int) {
        LogUtil.log("TextViewDrawable", "handleOriginText measuredWidth = $measuredWidth")
        // 跳过无法处理的情况
        if (measuredWidth <= 0) return
        // 跳过无效重复处理的情况
        if (lastMeasuredWidth == measuredWidth && displayedTextBuilder.contains(contentText)) return
        // Here the width has changed or the displayed text no longer contains contentText; setText
        // below causes another measure, and the early return above stops that pass from rebuilding
        // the same text.
        lastMeasuredWidth = measuredWidth
        val textMeasureW = paint.measureText(contentText)
        val viewContentW = measuredWidth - paddingStart - paddingEnd
        LogUtil.log("TextViewDrawable", "handleOriginText textMeasureW = $textMeasureW, viewContentW = $viewContentW")
        if (viewContentW > 0) {
            // Treats the text as filling whole lines, so the remainder is the last line's width:
            // 500px of text in a 200px area leaves 100; with size 24 and spacing 8, 132 <= 200
            // fits, while 390px leaves 190 and 222 does not.
            val leftWidth = textMeasureW.roundToInt().mod(viewContentW)
            val leftWidthTemp = if (leftWidth != 0 && leftWidth + drawableSize + drawableSpacing <= viewContentW) leftWidth else viewContentW
            val isEnough = leftWidthTemp != viewContentW
            displayedTextBuilder = if (isEnough) {
                val oneSpaceWidth = paint.measureText(" ")
                // Spaces reserve room for the icon: spacing 8 plus size 24 over an 8px space gives
                // 4 spaces.
                val spaceCount = ((drawableSpacing + drawableSize) / oneSpaceWidth).roundToInt()
                val sb = StringBuilder(contentText)
                repeat(spaceCount) {
                    sb.append(" ")
                }
                sb.toString()
            } else {
                // Without room, or when the text exactly fills its lines, the newline leaves an
                // empty last line for the icon.
                contentText + "\n"
            }
            setText(displayedTextBuilder)
        }
    }

    /**
     * Edges count as inside; drawableBounds is only set by onDraw, so it stays empty until the
     * first draw.
     */
    private fun isInsideDrawable(event: MotionEvent?): Boolean {
        event ?: return false
        return event.x >= drawableBounds.left && event.x <= drawableBounds.right &&
            event.y >= drawableBounds.top && event.y <= drawableBounds.bottom
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        tailDrawable ?: return
        var w: Float
        var h: Float
        // layout must already exist; all positions come from the last line.
        val lineTop = layout.getLineTop(lineCount - 1)
        val lineBottom = layout.getLineBottom(lineCount - 1)
        val lineWidth = layout.getLineWidth(lineCount - 1).roundToInt()
        if (lineWidth != 0) {
            // In RTL the icon's left edge is placed at width - paddingEnd - lineWidth; in LTR its
            // right edge ends at paddingStart + lineWidth.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                w = (width - paddingEnd - lineWidth).toFloat()
            } else {
                w = (paddingStart + lineWidth - drawableSize).toFloat()
            }
            // A single line centres the icon on the view's measured height; more lines centre it
            // on the last line's midpoint.
            if (lineCount == 1) {
                h = (measuredHeight / 2f - drawableSize / 2f)
            } else {
                val py = (lineTop + lineBottom) / 2f
                h = py - drawableSize / 2f
            }
        } else {
            // An empty last line, such as the one after the appended newline, puts the icon at x 0
            // and that line's top.
            w = 0f
            h = lineTop.toFloat()
        }
        h += iconVerticalOffset

        drawableBounds.also {
            it.left = w.roundToInt() - iconnTouchPadding
            it.top = h.roundToInt() - iconnTouchPadding + iconVerticalOffset
            it.right = it.left + drawableSize + iconnTouchPadding * 2
            it.bottom = it.top + drawableSize + iconnTouchPadding * 2
        }
        // The drawable is bounded at the origin and placed by translating the canvas to (w, h).
        tailDrawable?.setBounds(0, 0, drawableSize, drawableSize)
        canvas.translate(w, h)
        tailDrawable?.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the size from the width spec, not the measured width, as the space for the text.
        handleOriginText(MeasureSpec.getSize(widthMeasureSpec))
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            if (isInsideDrawable(event)) {
                LogUtil.log("TextViewDrawable", "onClickDrawable")
                drawableClickListener?.onDrawableClick()
            }
        }
        // Every touch is consumed so this view receives the whole gesture through ACTION_UP.
        return true
    }
}
