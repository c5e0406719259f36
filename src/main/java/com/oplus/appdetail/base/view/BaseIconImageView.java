/*
 * An app-icon image view that can clip its image to a rounded rectangle and outline it with a thin
 * stroke. The corner radius comes from an attribute or a setter; the value -2, which is the
 * attribute default, means it is derived lazily from the view height relative to a default height
 * the first time drawing or a getter needs it. The rounded path is cached and rebuilt only when
 * width, height or radius change. getDefaultResourceId maps the radius in dp to a matching
 * background drawable. The stroke colour follows force dark at construction unless an attribute
 * overrides it.
 */
package com.oplus.appdetail.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.R;

import app.common.util.AppLog;

import java.util.HashMap;
import java.util.Map;

import app.detail.util.UiUtil;

import theme.ForceDarkHelper;

import shape.PathUtil;

/**
 * 应用图标
 * 在 AppCompatImageView 的基础上，用来支持边框的显示，底图的显示
 */
public class BaseIconImageView extends AppCompatImageView {
    /**
     * Keyed by radius in dp; lookups need an exact Float match, so only rounded dp values equal to
     * one of these keys find a drawable.
     */
    private static final Map<Float, Integer> cornerRadiusResMap = new HashMap<>(16);
    /**
     * Default radius in pixels, paired with defaultHeight when scaling a radius proportionally.
     */
    private static final int defaultCornerRadius;
    private static final int defaultHeight = UiUtil.getDialogWidth();
    /**
     * About 10% black for day and 20% white for night (alpha 26 and 51 out of 255).
     */
    private static final int dayStrokeColor = Color.argb(26, 0, 0, 0);
    private static final int nightStrokeColor = Color.argb(51, 255, 255, 255);
    private static boolean debugable = false;
    /**
     * Valid only for the lastWidth, lastHeight and lastCornerRadius it was built with.
     */
    private Path cachedPath;
    private boolean clipCanvas;
    private int cornerRadius;
    private float cornerRadiusDp;
    private int lastCornerRadius;
    private int lastHeight;
    private int lastWidth;
    protected Paint strokePaint;
    private int strokeColor;
    private float strokeWidth;
    private boolean showStroke;

    static {
        cornerRadiusResMap.put(16.0f, R.drawable.bg_icon_16);
        cornerRadiusResMap.put(12.8f, R.drawable.bg_icon_12_8);
        cornerRadiusResMap.put(12.4f, R.drawable.bg_icon_12_4);
        cornerRadiusResMap.put(11.2f, R.drawable.bg_icon_11_2);
        cornerRadiusResMap.put(10.4f, R.drawable.bg_icon_10_4);
        cornerRadiusResMap.put(10.0f, R.drawable.bg_icon_10);
        cornerRadiusResMap.put(8.0f, R.drawable.bg_icon_8);
        cornerRadiusResMap.put(6.0f, R.drawable.bg_icon_6);
        cornerRadiusResMap.put(4.0f, R.drawable.bg_icon_4);
        defaultCornerRadius = UiUtil.dp2px(AppUtil.getAppContext(), UiUtil.getBaseFontSize());
    }

    public BaseIconImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * 圆角为 -2 时，按视图高度与默认高度的比例计算圆角
     */
    private void calculateCornerRadius() {
        // Acts only while the radius is -2; once a positive value is stored, later calls change
        // nothing, so the radius stays fixed from the first successful calculation.
        if (this.cornerRadius == -2) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            float height = layoutParams.height;
            float layoutWidth = layoutParams.width;
            // A layout size of 0 falls back to the measured size; negative layout sizes such as
            // match or wrap constants are kept, fail the positive check, and leave the radius at
            // -2.
            if (height == 0.0f) {
                height = getMeasuredHeight();
            }
            float width = layoutWidth == 0.0f ? getMeasuredWidth() : layoutWidth;
            if (height > 0.0f && width > 0.0f) {
                int i = defaultHeight;
                // A height equal to defaultHeight takes the default radius directly; any other
                // height scales it proportionally.
                if (height == i) {
                    this.cornerRadius = defaultCornerRadius;
                } else {
                    this.cornerRadius = UiUtil.proportionalValue(i, defaultCornerRadius, (int) height);
                }
            }
            // cornerRadiusDp changes only for a positive result, so while the radius is still -2
            // it keeps its previous value, 0 unless set earlier.
            if (this.cornerRadius > 0) {
                this.cornerRadiusDp = UiUtil.px2dpRounded(AppUtil.getAppContext(), this.cornerRadius);
            }
            if (debugable) {
                Log.w("BaseIconImageView", String.format("calCornerRadius height = %s, nxCornerRadius = %s, nxCornerRadiusDp = %s", layoutParams.height, this.cornerRadius, this.cornerRadiusDp));
            }
        }
    }

    private void drawStroke(Canvas canvas, Path path) {
        canvas.drawPath(path, getPaint());
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int i) {
        TypedArray typedArray = null;
        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null) {
                typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.BaseIconImageView, i, 0);
            } else {
                typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BaseIconImageView, i, 0);
            }
            // Index 1 is show-stroke (default true), 2 the colour (default is the day or night
            // colour chosen in the constructor), 0 the radius (default -2, auto), 3 the width
            // (default 1 px).
            this.showStroke = typedArray.getBoolean(1, true);
            this.strokeColor = typedArray.getColor(2, this.strokeColor);
            this.cornerRadius = typedArray.getDimensionPixelSize(0, -2);
            this.strokeWidth = typedArray.getDimension(3, this.strokeWidth);
            if (this.cornerRadius > 0) {
                this.cornerRadiusDp = UiUtil.px2dpRounded(AppUtil.getAppContext(), this.cornerRadius);
            }
            if (debugable) {
                Log.w("BaseIconImageView", String.format("init nxCornerRadius = %d", this.cornerRadius));
            }
        } catch (Exception e) {
            // A failure while reading attributes is only logged; fields keep whatever was set
            // before it.
            Log.w("BaseIconImageView", e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    private boolean canDrawCorner() {
        // Needs both sides over 2 px because the path is inset 1 px on each side; -2 counts as
        // non-zero, so auto radius still reaches calculateCornerRadius.
        return getWidth() > 2 && getHeight() > 2 && this.cornerRadius != 0;
    }

    private Path getPath() {
        Path buildRoundRectPath;
        int height = getHeight();
        int width = getWidth();
        Path path = this.cachedPath;
        if (this.lastHeight != height || this.lastWidth != width || this.lastCornerRadius != this.cornerRadius || path == null) {
            // The 1 px inset keeps the outline inside the view; a 48x48 view gives (1, 1, 47, 47).
            RectF rectF = new RectF(1.0f, 1.0f, width - 1.0f, height - 1.0f);
            buildRoundRectPath = new Path();
            PathUtil.getRoundRectPath(buildRoundRectPath, rectF, this.cornerRadius);
            this.lastWidth = width;
            this.lastHeight = height;
            this.lastCornerRadius = this.cornerRadius;
            this.cachedPath = buildRoundRectPath;
        } else {
            buildRoundRectPath = path;
        }
        return buildRoundRectPath;
    }

    public static void setDebugable(boolean z) {
        debugable = z;
    }

    public float getConrnerRadiusDp() {
        calculateCornerRadius();
        return this.cornerRadiusDp;
    }

    public int getCornerRadius() {
        calculateCornerRadius();
        // A radius that could not be derived yet is reported as 0 rather than -2.
        if (this.cornerRadius == -2) {
            return 0;
        }
        return this.cornerRadius;
    }

    public int getDefaultResourceId() {
        calculateCornerRadius();
        // Looks up the drawable by dp radius; with no exact key, 0 dp gives bg_icon_app and
        // anything else falls back to bg_icon_12_8, e.g. 9 dp gives bg_icon_12_8.
        Integer num = cornerRadiusResMap.get(this.cornerRadiusDp);
        if (num == null) {
            return this.cornerRadiusDp == 0.0f ? R.drawable.bg_icon_app : R.drawable.bg_icon_12_8;
        }
        return num;
    }

    protected Paint getPaint() {
        // Created once on first use, taking the colour and width held at that moment.
        if (this.strokePaint == null) {
            this.strokePaint = new Paint();
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setColor(this.strokeColor);
            this.strokePaint.setStrokeWidth(this.strokeWidth);
        }
        return this.strokePaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            boolean canDrawCorner = canDrawCorner();
            Path path = null;
            if (canDrawCorner) {
                calculateCornerRadius();
                path = getPath();
            }
            // save and restoreToCount bracket the clip so it does not affect drawing after this
            // view.
            int save = canvas.save();
            // Clipping happens only when clipCanvas is on (off by default); a clipPath failure is
            // printed and the image is still drawn unclipped.
            if (this.clipCanvas && path != null && canDrawCorner) {
                try {
                    canvas.clipPath(path);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            try {
                super.onDraw(canvas);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // The stroke is drawn after the image so it sits on top of it.
            if (this.showStroke && path != null && canDrawCorner) {
                drawStroke(canvas, path);
            }
            canvas.restoreToCount(save);
        } catch (Throwable th) {
            // Any other failure is logged instead of propagating out of the draw pass.
            AppLog.warn("BaseIconImageView", "onDraw fail = " + th.getMessage());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int i) {
        super.onWindowVisibilityChanged(i);
        // When the window becomes visible (0 is View.VISIBLE), an animatable drawable is marked
        // visible again without asking for a restart.
        if ((getDrawable() instanceof Animatable) && i == 0) {
            getDrawable().setVisible(true, false);
        }
    }

    public boolean isClipCanvas() {
        return this.clipCanvas;
    }

    public void setClipCanvas(boolean z) {
        this.clipCanvas = z;
    }

    public void setCornerRadius(int i) {
        // Negative values are ignored, so auto mode (-2) cannot be turned back on through this
        // setter.
        if (i >= 0) {
            this.cornerRadius = i;
            this.cornerRadiusDp = UiUtil.px2dpRounded(AppUtil.getAppContext(), i);
        }
    }

    public void setCornerRadiusAndDraw(int i) {
        setCornerRadius(i);
        // setCornerRadius alone does not redraw; postInvalidate schedules one and may be called
        // off the UI thread.
        postInvalidate();
    }

    public void setShowStroke(boolean z) {
        this.showStroke = z;
    }

    public BaseIconImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseIconImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.cornerRadius = 0;
        this.lastCornerRadius = 0;
        this.lastHeight = 0;
        this.lastWidth = 0;
        this.strokeWidth = 1.0f;
        this.cornerRadiusDp = 0.0f;
        this.showStroke = true;
        this.clipCanvas = false;
        // The colour is chosen before initAttributes so a colour given in the layout overrides it.
        if (ForceDarkHelper.isForceDarkEnabled()) {
            ForceDarkHelper.applyForceDark(this);
            this.strokeColor = nightStrokeColor;
        } else {
            this.strokeColor = dayStrokeColor;
        }
        initAttributes(context, attributeSet, i);
    }
}
