/*
 * An image view that can draw a rounded-rectangle border over its image, with hooks for subclasses
 * to draw before and after the image. onDraw is final and fixes the order: underlay, image,
 * overlay, then border. The border is drawn only when both stroke width and radius are positive.
 * Radius, colour and width come from styled attributes and can be changed later through setters.
 */
package com.oplus.appdetail.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.oplus.appdetail.R;

import shape.PathUtil;

/**
 * 通用的图片视图类，无其他业务逻辑
 */
public class BaseNormalImageView extends AppCompatImageView {
    protected RectF bounds;
    /**
     * Created on the first getPath call and reused afterwards, so later calls refill the same Path
     * object.
     */
    private Path path;
    protected int radius;
    protected int strokeColor;
    protected Paint strokePaint;
    protected int strokeWidth;

    public BaseNormalImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    private void drawBorder(Canvas canvas) {
        if (this.strokeWidth > 0 && this.radius > 0) {
            canvas.drawPath(getPath(), this.strokePaint);
        }
    }

    public Path getPath() {
        // Insets the rectangle by the stroke width on every side and rebuilds it from the current
        // size on each call; for example, a 100x60 view with width 2 gives (2, 2, 98, 58).
        this.bounds.left = this.strokeWidth;
        this.bounds.top = this.strokeWidth;
        this.bounds.right = getWidth() - this.strokeWidth;
        this.bounds.bottom = getHeight() - this.strokeWidth;
        if (this.path == null) {
            this.path = new Path();
        }
        return PathUtil.buildRoundRectPath(this.path, this.bounds, this.radius);
    }

    protected void drawOverlay(Canvas canvas) {
    }

    protected void drawUnderlay(Canvas canvas) {
    }

    /**
     * Final, so subclasses can change drawing only through drawUnderlay and drawOverlay; the
     * border comes last so it sits above any overlay.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        drawUnderlay(canvas);
        super.onDraw(canvas);
        drawOverlay(canvas);
        drawBorder(canvas);
    }

    /**
     * Only stores the value; nothing is invalidated, so the new radius shows on the next draw.
     */
    public void setRadius(int i) {
        this.radius = i;
    }

    /**
     * Updates the paint alone; the strokeColor field keeps the value read from attributes.
     */
    public void setStrokeColor(int i) {
        this.strokePaint.setColor(i);
    }

    public void setStrokeWidth(int i) {
        this.strokeWidth = i;
        this.strokePaint.setStrokeWidth(i);
    }

    public BaseNormalImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseNormalImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.BaseNormalImageView, 0, 0);
        // Styleable indices 0, 1 and 2 are radius, colour and width; the defaults (0 px radius,
        // colour -1 which is opaque white, 0 px width) leave the border off unless the layout sets
        // it.
        this.radius = obtainStyledAttributes.getDimensionPixelSize(0, 0);
        this.strokeColor = obtainStyledAttributes.getColor(1, -1);
        this.strokeWidth = obtainStyledAttributes.getDimensionPixelSize(2, 0);
        obtainStyledAttributes.recycle();
        this.strokePaint = new Paint();
        this.bounds = new RectF();
        this.strokePaint.setColor(this.strokeColor);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        // Makes sure onDraw is invoked so the hooks and border run.
        setWillNotDraw(false);
    }
}
