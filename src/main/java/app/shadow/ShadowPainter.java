/*
 * Paints soft shadows on a Canvas. drawCorner fills a pie-shaped arc with a radial gradient, and
 * drawEdge fills a rectangle with a vertical linear gradient. Both fade through three alphas of
 * one base color that setBaseColor derives. The gradient color and position arrays are static, so
 * all instances share them, and each draw call refills them before building its shader. Both draw
 * methods may change the caller's RectF in place.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ShadowPainter {

    private final Path path = new Path();
    private final Paint clipPaint = new Paint();

    /**
     * Position 0 is the gradient's near end, 0.5 its midpoint and 1 its far end. drawEdge fills
     * the matching colors into linearColors on every call.
     */
    private static final float[] linearPositions = {0f, 0.5f, 1f};
    private static final int[] linearColors = new int[3];
    /**
     * Positions 1 and 2 are overwritten on every drawCorner call, based on the radius and the
     * shadow size.
     */
    private static final float[] radialPositions = {0f, 0f, 0.5f, 1f};
    private static final int[] radialColors = new int[4];

    /**
     * These are the base color with alpha 68, 20 and 0 out of 255, running from the darkest part
     * of the shadow to fully transparent.
     */
    private int shadowColorStart;
    private int shadowColorMid;
    private int shadowColorEnd;

    @NonNull
    private final Paint shadowPaint = new Paint();

    @NonNull
    private final Paint cornerPaint;

    @NonNull
    private final Paint edgePaint;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    /**
     * setBaseColor runs before the paints below are created; this works because it only touches
     * the color fields and shadowPaint. edgePaint copies cornerPaint, so both are dithered fills.
     */
    public ShadowPainter(int rawShadowColor) {
        setBaseColor(rawShadowColor);

        clipPaint.setColor(android.graphics.Color.TRANSPARENT);
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(android.graphics.Paint.Style.FILL);
        edgePaint = new Paint(cornerPaint);
    }

    /**
     * Draws a corner at the location of bounds, with corner size maxShadowSize.
     */
    public void drawCorner(

            @NonNull Canvas canvas,
            @Nullable Matrix endShadowMatrix,
            @NonNull RectF bounds,
            int maxShadowSize,
            float startAngle,
            float sweepAngle) {
        // A negative sweep draws the shadow inside the arc
        boolean drawInsideArc = sweepAngle < 0f;
        // The path is a reused field. It is rewound only in the outer-shadow branch, where it is
        // rebuilt as the pie of the original bounds.
        Path arcPath = path;

        if (drawInsideArc) {
            // For a negative sweep the color order is reversed, so the shadow is darkest at the
            // rim and fades toward the center.
            radialColors[0] = 0;
            radialColors[1] = shadowColorEnd;
            radialColors[2] = shadowColorMid;
            radialColors[3] = shadowColorStart;
        } else {
            // Keep the arc itself clear of shadow and grow the bounds by the shadow size
            arcPath.rewind();
            float x = bounds.centerX();
            float y = bounds.centerY();
            arcPath.moveTo(x, y);
            arcPath.arcTo(bounds, startAngle, sweepAngle);
            arcPath.close();
            // A negative inset grows the bounds on every side. For example, a 20x20 box with a
            // shadow size of 8 becomes 36x36, giving a radius of 18.
            bounds.inset(-maxShadowSize, -maxShadowSize);

            radialColors[0] = 0;
            radialColors[1] = shadowColorStart;
            radialColors[2] = shadowColorMid;
            radialColors[3] = shadowColorEnd;
        }
        float radius = bounds.width() / 2f;
        // Stops before any division when the width is zero or negative, so startRatio never
        // divides by a zero radius.
        if (radius <= 0f) {
            return;
        }
        // The gradient starts where the shadow begins inside the radius
        float startRatio = 1f - ((float) maxShadowSize / radius);
        radialPositions[1] = startRatio;
        radialPositions[2] =
                startRatio + ((1f - startRatio) / 2f);
        cornerPaint.setShader(
                new RadialGradient(
                        bounds.centerX(),
                        bounds.centerY(),
                        radius,
                        radialColors,
                        radialPositions,
                        Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(endShadowMatrix);
        // The gradient is a circle sized from the width, so scaling y by height/width stretches
        // the drawing to fit non-square bounds.
        canvas.scale(1f, bounds.height() / bounds.width());
        if (!drawInsideArc) {
            // DIFFERENCE excludes the original pie from the clip, so the shadow appears only in
            // the ring added by the inset.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, clipPaint);
        }
        // useCenter is true, so the arc is drawn as a filled wedge reaching the center.
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerPaint);
        canvas.restore();
    }


    /**
     * Draws a long edge at the location of bounds, with shadow height maxShadowSize.
     */
    public void drawEdge(
            @NonNull Canvas canvas, @Nullable Matrix beginShadowMatrix, @NonNull RectF bounds, int maxShadowSize) {
        // draw long edges
        bounds.bottom += maxShadowSize;
        // Together with the line above, this moves only the top edge up by the shadow size. For
        // example, top 100 and bottom 110 with size 8 become top 92 and bottom 110.
        bounds.offset(0f, -maxShadowSize);

        linearColors[0] = shadowColorEnd;
        linearColors[1] = shadowColorMid;
        linearColors[2] = shadowColorStart;
        // The gradient runs from transparent at the new top to the darkest color at the bottom.
        Shader linearShader = new LinearGradient(bounds.left,
                bounds.top,
                bounds.left,
                bounds.bottom,
                linearColors,
                linearPositions,
                Shader.TileMode.CLAMP);
        edgePaint.setShader(linearShader);
        canvas.save();
        canvas.concat(beginShadowMatrix);
        canvas.drawRect(bounds, edgePaint);
        canvas.restore();
    }

    /**
     * Returns the {@link Paint} that holds the base shadow color.
     */
    @NonNull
    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public void setBaseColor(int shadowColor) {
        // Whatever alpha the input had is replaced. For opaque black this gives 0x44000000,
        // 0x14000000 and 0x00000000. Gradients pick up the new colors on the next draw call,
        // because each call refills the arrays.
        shadowColorStart = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 68);
        shadowColorMid = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 20);
        shadowColorEnd = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 0);
        shadowPaint.setColor(shadowColorStart);
    }
}
