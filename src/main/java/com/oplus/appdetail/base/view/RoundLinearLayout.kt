/*
 * A LinearLayout that draws its own rounded background and optional border from XML attributes.
 * The path property builds the rounded shape from the current size, inset by the stroke width.
 * onDraw clips to that shape, fills it and then strokes it.
 */
package com.oplus.appdetail.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.oplus.appdetail.R
import shape.PathUtil

open class RoundLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var radius: Int = 0
    private var cardBackgroundColor = 0

    private var strokeColor = 0
    private var strokeWidth = 0

    /**
     * Refilled by every read of path, so all callers get this same Path object.
     */
    private val reusablePath = Path()
    private val rect: RectF
    private val paint: Paint

    /**
     * For example, a 200x100 view with stroke 4 gives the rect (4,4,196,96).
     */
    val path: Path
        get() {
            rect.left = strokeWidth.toFloat()
            rect.top = strokeWidth.toFloat()
            rect.right = width * 1.0f - strokeWidth
            rect.bottom = height * 1.0f - strokeWidth
            return PathUtil.getRoundRectPath(this.reusablePath, this.rect, radius.toFloat())
        }

    init {
        // Attributes are read by their index within R.styleable.RoundLinearLayout
        context.obtainStyledAttributes(
            attrs,
            R.styleable.RoundLinearLayout, 0, 0
        ).run {
            try {
                radius = getDimensionPixelSize(1, 0)
                cardBackgroundColor = getColor(0, 0)
                strokeColor = getColor(2, 0)
                strokeWidth = getDimensionPixelSize(3, 0)
            } finally {
                recycle()
            }
        }
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Without this, LinearLayout skips onDraw and nothing custom is drawn.
        setWillNotDraw(false)
        rect = RectF()
    }

    /**
     * No invalidate is called, so the new value shows at the next draw.
     */
    fun setRadius(radius: Int) {
        this.radius = radius
    }

    fun setCardBackgroundColor(cardBackgroundColor: Int) {
        this.cardBackgroundColor = cardBackgroundColor
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(this.path)
        super.onDraw(canvas)
        // This is the same object as this.path, regenerated with identical geometry.
        val path = this.path
        // Drawn first, so where they overlap the stroke lies over the fill.
        paint.style = Paint.Style.FILL
        paint.color = this.cardBackgroundColor
        canvas.drawPath(this.path, paint)
        // A zero color or width skips the border. The stroke is centered on the inset path.
        if (strokeColor != 0 && strokeWidth != 0) {
            paint.style = Paint.Style.STROKE
            paint.color = strokeColor
            paint.strokeWidth = strokeWidth.toFloat()
            canvas.drawPath(path, paint)
        }
    }
}
