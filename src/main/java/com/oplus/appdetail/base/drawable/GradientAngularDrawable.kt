/*
 * Paints a rounded rectangle filled with a linear gradient, built through the nested builder. The
 * constructor fixes the colors, gradient line and corner radius. The shader is created lazily on
 * the first draw and then reused. Alpha and color filter are applied to the shared paint.
 */
package com.oplus.appdetail.base.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.LazyThreadSafetyMode
import shape.PathUtil

class GradientAngularDrawable(
    private var colors: IntArray,
    private val positions: FloatArray?,
    private var startX: Float,
    private var startY: Float,
    private var endX: Float,
    private var endY: Float,
    private var radius: Float
) : Drawable() {
    private var cachedPath: Path? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Built once, without locking, on first access from the constructor values. Later draws reuse
     * the same LinearGradient instance.
     */
    private val shaderLazy: Lazy<LinearGradient> = lazy(LazyThreadSafetyMode.NONE) {
        // Gradient coordinates are in canvas space and are not offset by the bounds. CLAMP repeats
        // the end colors beyond the start and end points.
        LinearGradient(startX, startY, endX, endY, colors, positions, Shader.TileMode.CLAMP)
    }

    private val shader: LinearGradient by shaderLazy

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    /**
     * Only paint alpha is checked: 255 gives OPAQUE, while 128 or 0 gives TRANSLUCENT.
     */
    override fun getOpacity(): Int {
        return if (paint.alpha == 255) {
            PixelFormat.OPAQUE
        } else {
            PixelFormat.TRANSLUCENT
        }
    }

    override fun draw(canvas: Canvas) {
        paint.shader = shader
        if (cachedPath == null) {
            cachedPath = PathUtil.getRoundRectPath(Path(), RectF(0f, 0f, 1f * bounds.width(), 1f * bounds.height()), radius)
        }
        // The visible shape comes from drawRoundRect over the full bounds, using the same radius
        // on both axes.
        val rect = RectF(bounds)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Each setter returns the builder itself, so calls can be chained before build().
     */
    class GradientAngularDrawableBuilder {
        private var colors: IntArray? = null
        private var positions: FloatArray? = null
        private var startX: Float = 0F
        private var startY: Float = 0F
        private var endX: Float = 0F
        private var endY: Float = 0F
        private var radius: Float = 0F

        fun setColors(colors: IntArray) = this.also {
            it.colors = colors
        }

        fun setStart(startX: Float, startY: Float) = this.also {
            it.startX = startX
            it.startY = startY
        }

        fun setEnd(endX: Float, endY: Float) = this.also {
            it.endX = endX
            it.endY = endY
        }

        fun setRadius(radius: Float) = this.also {
            it.radius = radius
        }

        fun build(): GradientAngularDrawable {
            // Without colors, fall back to a fully transparent gradient
            if (colors == null) {
                // Two entries are used because LinearGradient needs at least two colors.
                this.colors = intArrayOf(0, 0)
                // This builder has no setter for positions, so it always passes null. The colors
                // are then spread evenly along the gradient line.
                this.positions = null
            }
            return GradientAngularDrawable(
                this.colors!!,
                this.positions,
                this.startX,
                this.startY,
                this.endX,
                this.endY,
                this.radius
            )
        }
    }
}
