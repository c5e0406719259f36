/*
 * Draws a horizontal progress bar with rounded ends in up to three layers: the unfilled background
 * to the right of the fill edge, the filled part up to the progress percentage, and an optional
 * light sweep moving across the filled part. setProgress clamps its input and hands it to a
 * ProgressModel; onDraw asks the model for the progress to draw and invalidates again while the
 * model needs a redraw. The sweep is time-based: each frame places its head at elapsed
 * milliseconds times a speed derived from progress, then posts the next frame 25 ms later until
 * paused. The corner radius is shared by the fill drawable, the background-layer drawable and a
 * GradientDrawable view background, and setCornerRadiusInternal keeps them in step.
 */
package com.oplus.appdetail.model.finish.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.appdetail.R;
import com.oplus.appdetail.common.utils.ColorUtils;

import color.ColorUtil;

public class ProgressBarSmooth extends View {
    /**
     * Filled-area rectangle in view pixels, rewritten by drawProgressLayer each frame; onDraw then
     * passes its right edge to the sweep and stores it in lastSweepRight, so it must be filled
     * before drawLightSweep runs.
     */
    private final RectF clipBounds = new RectF(0, 0, 0, 0);
    private boolean clipProgressDrawable;
    private GradientDrawable progressBgDrawable;
    private Paint paint;
    private int progressColor;
    private GradientDrawable progressDrawable;
    private ProgressModel progressModel;
    private float cornerRadius;

    private static final int DRAW_LIGHT_SWEEP_TIME_INTERVAL = 25;

    private LightSweepDrawable lightSweepDrawable;
    /**
     * Start time in ms of the current sweep pass; -1 means no pass is running, so the next frame
     * starts the head at x 0 with a fresh speed.
     */
    private long lastSweepTime = -1;
    private boolean paused = false;
    // Save last composing dura for calculating optimal sweep speed
    private float sweepSpeed = 0;
    private int initBgId = 0;
    /**
     * Left color of the sweep gradient is white with its alpha byte cleared, so the band fades in
     * from nothing at its tail.
     */
    private int bgStartColor =  Color.WHITE & 0x00ffffff;
    private int bgEndColor = ColorUtils.withAlpha(Color.WHITE, 0.6f);
    /**
     * Sweep width as a fraction of view width, read once when the sweep drawable is lazily
     * created; later width changes keep the old sweep width.
     */
    private float sweepWidthRatio = 0.2f ;
    /**
     * Pixels per millisecond per percent of progress; computeSweepSpeed multiplies it by progress
     * clamped to 5..69, giving 0.02 to 0.276 px/ms.
     */
    private float speedFactor = 0.004f;
    private boolean lightSweepEnabled;
    private boolean useDefaultRadius;
    /**
     * Head x of the previous sweep frame; with lastSweepRight, the fill edge on that frame, it
     * tells drawLightSweep how far the head moved compared with how far the fill grew.
     */
    private float lastSweepX;
    private float lastSweepRight;
    private int progressBgColor;

    public ProgressBarSmooth(Context context) throws IllegalAccessException {
        super(context);
        init(context, null);
    }

    public ProgressBarSmooth(Context context, AttributeSet attrs) throws IllegalAccessException {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressBarSmooth(Context context, AttributeSet attrs, int defStyleAttr) throws IllegalAccessException {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Draws one sweep frame: a gradient band whose right edge (dura) moves right from 0 at
     * sweepSpeed px/ms and is clipped to the filled part. Example: width 500, sweep width 100,
     * progress 40 gives ry 200, sx1 300 and speed 0.16, so the pass restarts after about 1875 ms.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void drawLightSweep(Canvas canvas, float radius, float clipRight, float progress) {
        int width = getWidth();

        // Paused or unsized: reset so the next pass starts from 0, and return without posting
        // another frame, which ends the animation loop.
        if (paused || width < 1 || getHeight() < 1) {
            lastSweepTime = -1;
            lastSweepX = 0;
            return;
        }
        if (lightSweepDrawable == null) {
            lightSweepDrawable = LightSweepDrawable.create(bgStartColor, bgEndColor, (int) (width * sweepWidthRatio));
        }

        // Filled width in pixels; sx1 is the head position at which the whole band has moved past
        // the fill end.
        int ry = (int) (progress * width / 100);

        int dura = 0;
        int sweepWidth = lightSweepDrawable.getSweepWidth();
        int sx1 = ry + sweepWidth;
        // First frame of a pass: fix the speed for this progress and start timing, with dura left
        // at 0.
        if (lastSweepTime == -1) {
            sweepSpeed = computeSweepSpeed(progress);
            lastSweepTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            // Head position is recomputed from lastSweepTime each frame, so any speed change moves
            // the head itself, not only its later rate.
            dura = (int) ((now - lastSweepTime) * sweepSpeed);

            // True when the head advanced less since last frame than the fill edge grew; tmp
            // pushes the head forward by the shortfall, capped at one 25 ms frame of travel, for
            // this frame's drawing and lastSweepX.
            boolean progressAdded = dura - lastSweepX < clipRight - lastSweepRight && dura - lastSweepX >= 0;
            if (progressAdded) {
                // Progress added introduce new possible right ending value.
                // Do increase width on the cost of speed
                float tmp = Math.min(clipRight - lastSweepRight - (dura - lastSweepX), sweepSpeed * 25);
                dura += tmp;
                sweepSpeed = computeSweepSpeed(progress);

            }

            // Optimal solution for composing duration gives good slowdown effect for the head,
            // but getting faster when approaching the end. It might cause overlong
            // head sweep rendering while progress has very little change(like in 10 secs)
            // Make it slower to match next progress comings will pre-rendered shortly
            if (dura > ry) {
                // While the head is beyond the fill end below 10% progress, each frame multiplies
                // sweepSpeed by 61/60 (below 5%) or 91/90 (below 10%), compounding until the pass
                // restarts.
                if (progress < 5) {
                    sweepSpeed += sweepSpeed / 60;
                } else if (progress < 10) {
                    sweepSpeed += sweepSpeed / 90;
                }
            }
        }

        // The whole band has left the filled area, so a new pass begins at x 0 with a speed for
        // the current progress.
        if (dura > sx1) {
            lastSweepTime = System.currentTimeMillis();
            dura = 0;
            sweepSpeed = computeSweepSpeed(progress);
        }
        // The band spans sx0 to dura, so at the start of a pass sx0 is negative and the band
        // slides in from the left edge.
        int sx0 = dura - sweepWidth;

        // Once the head is past the fill end, clipping to the filled width keeps the band off the
        // unfilled background; the restore below must test the same condition to pair with this
        // save.
        if (dura > ry) {
            canvas.save();
            canvas.clipRect(0, 0, ry, getHeight());
        }

        // setBounds comes before setSweepBounds because a LayerDrawable lays its layers out again
        // when its own bounds change, which would stretch the band to full width.
        lightSweepDrawable.setBounds(0, 0, width, getHeight());
        lightSweepDrawable.setSweepBounds(sx0, 0, dura, getHeight());
        lightSweepDrawable.setRadius(radius);
        // Round-rect clipping is needed only when the band lies within one radius of either end of
        // the view.
        boolean clip = sx0 < radius || dura > (width - radius);
        lightSweepDrawable.setClipEnabled(clip);
        lightSweepDrawable.draw(canvas);

        if (dura > ry) {
            canvas.restore();
        }

        lastSweepX = dura;
        // Roughly 40 frames per second; this posted invalidate keeps the sweep running between
        // progress changes.
        postInvalidateDelayed(DRAW_LIGHT_SWEEP_TIME_INTERVAL);
    }

    /**
     * Normally the drawable is resized to the filled width so its right end stays rounded; when
     * clipping is on (init sets it) or the fill is narrower than two corner radii, the full-width
     * drawable is clipped instead. Example: width 400, radius 20 gives minWidth 10, so at 5% (20
     * px) the clipped path runs.
     */
    private void drawProgressLayer(Canvas canvas, float progress) {
        this.clipBounds.left = 0;
        this.clipBounds.top = 0;
        this.clipBounds.right = getWidth() * progress / 100;
        this.clipBounds.bottom = getHeight();
        // Below this progress the rounded drawable would be narrower than its corners, so it is clipped instead
        float minWidth = (float) ((cornerRadius * 2.0) / getWidth() * 100);
        if (this.progressDrawable != null) {
            if (clipProgressDrawable || progress < minWidth) {
                canvas.save();
                canvas.clipRect(this.clipBounds);
                this.progressDrawable.setBounds(0, 0, getWidth(), getHeight());
                this.progressDrawable.draw(canvas);
                canvas.restore();
            } else {
                this.progressDrawable.setBounds(0, 0, (int) clipBounds.right,
                        (int) clipBounds.bottom);
                this.progressDrawable.draw(canvas);
            }
        }
    }

    /**
     * The full-size background drawable is clipped to the region right of the fill edge, so it
     * meets the fill layer without overlap.
     */
    private void drawBgLayer(float progress, Canvas canvas) {
        if (progressBgDrawable != null) {
            canvas.save();
            canvas.clipRect(progress * getWidth() / 100, 0, getWidth(), getHeight());
            this.progressBgDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            this.progressBgDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Example: progress 30 gives 0.12 px/ms, progress 2 is raised to 5 and gives 0.02, progress 90
     * is capped at 69 and gives 0.276.
     */
    private float computeSweepSpeed(float progress) {
        float ratio;
        if (progress > 69) {
            ratio = 69;
        } else if (progress < 5) {
            ratio = 5;
        } else {
            ratio = progress;
        }
        return speedFactor * ratio;
    }

    /**
     * Reads the color and corner radius from the ProgressBarSmooth styleable by index (3 and 2). A
     * missing radius (-1) falls back to a dimension resource and sets useDefaultRadius, which
     * onMeasure then replaces with 14 dp.
     */
    private void init(Context context, AttributeSet attrs) throws IllegalAccessException {
        TypedArray sta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarSmooth, 0, 0);

        this.progressColor = sta.getColor(3, ColorUtil.getDefaultProgressColor(getContext()));
        this.cornerRadius = sta.getDimensionPixelSize(2, -1);
        if (this.cornerRadius < 0) {
            this.cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.coui_btn_normal_window_radius);
            this.useDefaultRadius = true;
        } else {
            this.useDefaultRadius = false;
        }
        this.progressDrawable = createProgressDrawable(this.progressColor);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setDither(true);
        this.paint.setColor(this.progressColor);
        sta.recycle();
        this.progressModel = new ProgressModel();

        clipProgressDrawable = true;

        // mutate gives the background its own state, so color and radius changes made here and in
        // setCornerRadiusInternal do not reach other users of the same drawable.
        if (this.getBackground() != null) {
            this.getBackground().mutate();
        }

        // setProgressBGColor returns early when the color equals the field's initial 0; then no
        // background-layer drawable is made and drawBgLayer draws nothing.
        setProgressBGColor(ColorUtil.getDefaultProgressBgColor(getContext()));
        setBtnWindowBGColor(Color.TRANSPARENT);

        if (progressColor == 0 && progressDrawable == null) {
            throw new IllegalAccessException("mProgressColor  or progressDrawable  must have");
        }
    }

    /**
     * Each call builds a new round-rect drawable with the current cornerRadius, mutated so its
     * color and radius change independently.
     */
    private GradientDrawable createProgressDrawable(int color){
        GradientDrawable drawable = ColorUtils.createRoundRectDrawable(cornerRadius, 0, 0, color);
        drawable.mutate();
        return drawable;
    }

    public float getCurrentProgress() {
        return this.progressModel.getCurrentProgress();
    }

    public int getProgressBGColor() {
        return this.progressBgColor;
    }

    public Drawable getProgressBgDrawable() {
        return this.progressBgDrawable;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    public Drawable getProgressDrawable() {
        return this.progressDrawable;
    }

    public boolean getSmoothDrawProgressEnable() {
        return this.progressModel.isSmoothDrawEnabled();
    }

    public void getTextColor() {
    }

    /**
     * Replaces drawable and radius together but does not push the radius to the other drawables;
     * postInvalidate allows calls off the UI thread.
     */
    public void setProgressDrawableInternal(GradientDrawable drawable, float radius) {
        this.progressDrawable = drawable;
        this.cornerRadius = radius;
        this.progressDrawable.mutate();
        postInvalidate();
    }

    /**
     * Layer order matters: background right of the fill, then the fill, then the sweep on top,
     * which needs progress above 1%. Invalidating here chains draws for as long as the model asks
     * for one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float progress = progressModel.computeDrawProgress();
        drawBgLayer(progress, canvas);

        if (progress > 0) {
            drawProgressLayer(canvas, progress);
            if (lightSweepEnabled && progress > 1) {
                drawLightSweep(canvas, this.cornerRadius, clipBounds.right, progress);
                lastSweepRight = clipBounds.right;
            }
        }

        if (progressModel.needsRedraw()) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default-radius bars are set to 14 dp on each measure; setCornerRadiusInternal does
        // nothing when the value is unchanged, and setProgressRadius clears the flag to stop this.
        if (this.useDefaultRadius) {
            setCornerRadiusInternal(ColorUtils.dpToPx(getContext(), 14f));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Equal values skip all updates; otherwise the fill, the background layer and a
     * GradientDrawable view background all get the new radius.
     */
    private void setCornerRadiusInternal(float dimensionPixelSize) {
        if (dimensionPixelSize != this.cornerRadius) {
            this.cornerRadius = dimensionPixelSize;
            this.progressDrawable.setCornerRadius(this.cornerRadius);
            if (this.progressBgDrawable != null) {
                this.progressBgDrawable.setCornerRadius(this.cornerRadius);
            }
            if (getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) getBackground()).setCornerRadius(cornerRadius);
            }
        }
    }

    /**
     * A background that is not a GradientDrawable is replaced by a new rounded one; otherwise it
     * is recolored and re-rounded in place.
     */
    public void setBtnWindowBGColor(int i) {
        if (!(getBackground() instanceof GradientDrawable)) {
            setBackground(createProgressDrawable(i));
        } else {
            ((GradientDrawable) getBackground()).setColor(i);
            ((GradientDrawable) getBackground()).setCornerRadius(cornerRadius);
        }
    }

    public void setClipProgressDrawableOnDraw(boolean z) {
        this.clipProgressDrawable = z;
    }

    public void setInitBgId(int id) {
        this.initBgId = id;
    }

    /**
     * Below Jelly Bean the sweep stays off. Enabling switches the view to a software layer;
     * disabling leaves the layer type as it is.
     */
    public void setLightSweepAnimEnable(boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            lightSweepEnabled = false;
        } else {
            lightSweepEnabled = enable;
            if (enable && getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Pausing resets the pass and posts a redraw so drawLightSweep takes its early return and
     * stops posting frames; unpausing posts nothing, so the sweep resumes on the next draw from
     * another cause.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            lastSweepTime = -1;
            lastSweepX = 0;
            postInvalidate();
        }
    }

    /**
     * Redraws only when the model's setProgress returns true.
     */
    public synchronized void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        if (this.progressModel.setProgress(progress)) {
            invalidate();
        }
    }

    /**
     * The background-layer drawable is created on the first new color and only recolored
     * afterwards.
     */
    public void setProgressBGColor(int color) {
        if (this.progressBgColor == color) {
            return;
        }

        this.progressBgColor = color;
        if (this.progressBgDrawable == null) {
            this.progressBgDrawable = createProgressDrawable(this.progressBgColor);
        }
        this.progressBgDrawable.setColor(this.progressBgColor);
    }

    /**
     * Sets the view's own background, not the layer drawn by drawBgLayer; passing the current
     * background again does nothing.
     */
    public void setProgressBGDrawable(Drawable progressBGDrawable) {
        if (getBackground() != progressBGDrawable) {
            progressBGDrawable.mutate();
            this.setBackgroundDrawable((progressBGDrawable));
        }
    }

    /**
     * initBgId holds the last loaded resource id, so the same id is not loaded twice; setInitBgId
     * can preset it.
     */
    public void setProgressBGResource(int id) {
        if (initBgId != id) {
            initBgId = id;
            setProgressBGDrawable(getContext().getResources().getDrawable(id));
        }
    }

    /**
     * While no progress drawable is set, the call is ignored and progressColor stays unchanged.
     */
    public void setProgressColor(int color) {
        if (this.progressDrawable != null) {
            this.progressColor = color;
            this.progressDrawable.setColor((color));
        }
    }

    /**
     * Drawables of other types are ignored; an accepted one keeps the current corner radius.
     */
    public void setProgressDrawable(Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            setProgressDrawableInternal((GradientDrawable) drawable, cornerRadius);
        }
    }

    public void setProgressRadius(float radius) {
        this.useDefaultRadius = false;
        setCornerRadiusInternal(radius);
    }

    public void setSmoothDrawProgressEnable(boolean b) {
        this.progressModel.setSmoothDrawEnabled(b);
    }

    /**
     * Single-layer LayerDrawable whose own bounds span the whole view and define the round-rect
     * clip, while layer 0, a horizontal gradient whose intrinsic width is the sweep width, is
     * placed separately with setSweepBounds.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    static class LightSweepDrawable extends LayerDrawable {
        final Path clipPath = new Path();
        final RectF clipRect = new RectF(0, 0, 0, 0);
        boolean clipEnabled;
        float radius;

        private LightSweepDrawable(Drawable[] layers) {
            super(layers);
        }

        public static LightSweepDrawable create(int startColor, int endColor, int sweepWidth) {
            GradientDrawable sweep = new GradientDrawable();
            // Below Jelly Bean the band is a solid end color with no gradient.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sweep.setColors(new int[]{startColor, endColor});
                sweep.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else {
                sweep.setColor(endColor);
            }

            // Only the width is set; getSweepWidth reads it back as the intrinsic width.
            sweep.setSize(sweepWidth, -1);
            return new LightSweepDrawable(new Drawable[]{sweep});
        }

        public int getSweepWidth() {
            Drawable drawable = getDrawable(0);
            return drawable.getIntrinsicWidth();
        }

        public void setSweepBounds(int left, int top, int right, int bottom) {
            Drawable drawable = getDrawable(0);
            drawable.setBounds(left, top, right, bottom);
        }

        public void setClipEnabled(boolean clipEnabled) {
            this.clipEnabled = clipEnabled;
        }

        @Override
        public void draw(Canvas canvas) {
            // Clips to a rounded rectangle over the full bounds so the band follows the bar's
            // rounded ends; the path and rect fields are reused across frames.
            boolean clipping = clipEnabled && radius > 0;
            if (clipping) {
                canvas.save();
                this.clipRect.set(getBounds());
                clipPath.reset();
                clipPath.addRoundRect(this.clipRect, radius, radius, Path.Direction.CW);
                canvas.clipPath(clipPath, Region.Op.INTERSECT);
            }

            super.draw(canvas);

            if (clipping) {
                canvas.restore();
            }
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }
}
