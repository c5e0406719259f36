/*
 * Draws a translucent white band that sweeps diagonally across the image, clipped to a 12dp
 * rounded rectangle. When the image loaded through getImageListener completes, scheduleShimmer
 * waits one second, cancels any running sweep and starts an animator between 0 and 120. Each new
 * value becomes a pixel offset, which draw applies as a translation of the gradient. The end of
 * the first, forward sweep sets reversed and schedules one backward sweep. Since nothing clears
 * reversed, any later sweep on this view also runs backward and schedules nothing after it.
 */
package com.oplus.appdetail.model.finish.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.detail.util.UiUtil;

import app.imageloader.listener.ImageLoadListener;

import org.jetbrains.annotations.Nullable;

import shape.PathUtil;

public class DynamicIconImageView extends AppCompatImageView {
    private LinearGradient shimmerGradient;
    private RectF attachBounds;
    private Paint shimmerPaint;
    private Path roundPath;
    private Handler handler;
    private ValueAnimator shimmerAnimator;
    private Matrix shaderMatrix;
    private final PathInterpolator interpolator = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    private int lastAnimValue;
    /**
     * Applied to the gradient on both axes; at 0 the band lies wholly outside the view.
     */
    private int moveOffset;

    public DynamicIconImageView(Context context) {
        super(context);
    }

    private boolean reversed = false;

    /**
     * Taken from the view's size at first use and kept afterwards, as is the round path built from
     * it.
     */
    private RectF getAttachViewBounds() {
        if (attachBounds == null) {
            attachBounds = new RectF(0, 0, getWidth(), getHeight());
        }
        return attachBounds;
    }

    private Path getRoundPath() {
        if (roundPath == null) {
            roundPath = PathUtil.getRoundRectPath(new Path(), getAttachViewBounds(), UiUtil.dp2px(getContext(), 12.0f));
        }
        return roundPath;
    }

    private int totalMoveLength = -1;

    /**
     * Width plus the 99px gradient length, measured once and cached; for a 200px-wide view it is
     * 299.
     */
    private int getTotalMoveLength() {
        if (totalMoveLength == -1) {
            totalMoveLength = getWidth() + 99;
        }
        return totalMoveLength;
    }

    private void startShimmer() {
        shimmerAnimator = reversed ? ValueAnimator.ofInt(120, 0) : ValueAnimator.ofInt(0, 120);
        shimmerAnimator.setInterpolator(interpolator);
        // 3 * 1000 / 3 evaluates to 1000 ms per sweep.
        shimmerAnimator.setDuration(3 * 1000 / 3);
        // 仅执行两次扫光
        shimmerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Only the forward sweep schedules another pass; the backward pass ends without
                // one.
                if (!reversed) {
                    reversed = true;
                    scheduleShimmer();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Integer values repeat across frames where the curve is slow, and skipping them
                // saves an invalidate.
                if (value == lastAnimValue) {
                    return;
                }
                lastAnimValue = value;
                // Maps 0..120 onto 0..totalMoveLength with rounding. With a 200px width, value 60
                // gives 299 * 0.5 + 0.5, which truncates to 150.
                moveOffset = (int) (getTotalMoveLength() * ((float) value / 120) + 0.5f);
                invalidate();
            }
        });
        shimmerAnimator.start();
    }

    private void updateShaderMatrix(int translateX, int translateY) {
        if (shaderMatrix == null) {
            shaderMatrix = new Matrix();
        }
        shaderMatrix.setTranslate(translateX, translateY);
        shimmerGradient.setLocalMatrix(shaderMatrix);
    }

    /**
     * The first call builds a clamped gradient from (-99,-99) to (0,0) at translation 0, ignoring
     * the argument. It is clear at both ends and about 70% white (alpha 179) from 40% to 60% of
     * the way. Later calls translate it equally on x and y, sliding the band along the diagonal.
     * At offset 0 every point of the view lies past the clear end, so nothing shows.
     */
    private Paint getShimmerPaint(int moveOffset) {
        if (shimmerPaint == null) {
            shimmerPaint = new Paint();
            shimmerPaint.setAntiAlias(true);
            int colorEnd = Color.argb(0, 255, 255, 255);
            int colorCenter = Color.argb(179, 255, 255, 255);
            shimmerGradient = new LinearGradient(-99, -99, 0.0f, 0.0f, new int[]{colorEnd, colorCenter, colorCenter, colorEnd}, new float[]{0.0f, 0.4f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
            updateShaderMatrix(0, 0);
            shimmerPaint.setShader(shimmerGradient);
        } else {
            updateShaderMatrix(moveOffset, moveOffset);
        }
        return shimmerPaint;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        try {
            // save/restore confines the clip to this overlay. Any exception from the overlay is
            // swallowed, so the image drawn by super still stands.
            int count = canvas.save();
            canvas.clipPath(getRoundPath());
            canvas.drawRect(getAttachViewBounds(), getShimmerPaint(moveOffset));
            canvas.restoreToCount(count);
        } catch (Exception ignored) {

        }
    }

    public ImageLoadListener getImageListener() {
        return new ImageLoadListener() {

            @Override
            public boolean onLoadingComplete(String s, Bitmap bitmap) {
                scheduleShimmer();
                return false;
            }

            @Override
            public boolean onLoadingFailed(String s, Exception e) {
                return false;
            }

            @Override
            public void onLoadingStarted(String s) {

            }
        };
    }

    public DynamicIconImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing unless both an animator and the handler exist. Otherwise it cancels the sweep
     * and drops every pending post on the handler, including a scheduled start.
     */
    public void stopShimmer() {
        if (shimmerAnimator != null && handler != null) {
            shimmerAnimator.cancel();
            shimmerAnimator = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void scheduleShimmer() {
        if (handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first call must
            // come from a thread that has one.
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stopping first lets a new schedule replace a sweep in progress.
                // getShimmerPaint(0) then creates the paint if needed, or resets its gradient to
                // offset 0, before the animator updates the offset.
                stopShimmer();
                getShimmerPaint(0);
                startShimmer();
            }
        }, 1 * 1000); // 延迟1秒执行
    }
}
