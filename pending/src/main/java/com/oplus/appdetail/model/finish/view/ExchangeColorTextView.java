/*
 * Image view that draws one line of text itself. A sharp colour split moves across the view's
 * width as progress goes from 0 to 100, and an optional badge bitmap can sit beside the text.
 * Setters store text, colours, size, offset or progress and then invalidate. onDraw rebuilds the
 * gradient on every frame, while measuring, auto-shrinking and ellipsizing happen only when
 * textDirty was raised by a text, size or layout change. Two listeners are told when the drawn
 * text width, or the width of a percentage sample, changes. getStartX, getEndX and
 * getStableStartXForProgress expose those widths as centred x positions.
 */
package com.oplus.appdetail.model.finish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.oplus.appdetail.common.utils.ColorUtils;

import color.ColorUtil;

public class ExchangeColorTextView extends AppCompatImageView {

    /**
     * Two-stop colour pair refilled on every draw: either textColor twice, giving no split, or
     * startColor then endColor.
     */
    private int[] gradientColors;

    /**
     * Horizontal shift added to the centred text start.
     */
    private float textOffsetX = 0.0f;

    /**
     * Percentage from 0 to 100 that sets where the colour split falls. drawText raises 0 to 0.01
     * for percentage texts.
     */
    private float progress = 0f;

    private int startColor;

    private int endColor;

    private int textColor;

    /**
     * Size before auto-zoom. fitTextSize shrinks from it but never grows past it.
     */
    private float baseTextSize;

    private Bitmap safeInstallBitmap;

    private float density;

    /**
     * 9dp converted to pixels. Auto-zoom stops shrinking once the size reaches it.
     */
    private float minTextSize;

    private Paint paint;

    /**
     * Used only for ellipsizing, while paint draws the text and measures its shown width.
     */
    private TextPaint measurePaint;

    private boolean autoZoomEnabled;

    private TextPaint autoZoomPaint;

    private String text = "";

    private String displayText = "";

    /**
     * Width of displayText at the last measure. getStartX and getEndX are based on it.
     */
    private float textWidth;

    /**
     * Width of the buildPercentSample string. getStableStartXForProgress centres on it.
     */
    private float stableTextWidth;

    private LinearGradient gradient;

    private boolean textDirty = true;


    public ExchangeColorTextView(Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceType")
    public ExchangeColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gradientColors = new int[2];
        initPaints();
        try {
            // Two theme attributes are read from the view's own style, or from a fixed fallback
            // style when attrs gives none. Only index 1, the text size, is used.
            int[] attribute = new int[] { 2130970577, 2130970591 };
            int styleId = 0;
            if (attrs != null) {
                styleId = attrs.getStyleAttribute();
            }
            TypedArray array;
            if (styleId != 0) {
                array = context.getTheme().obtainStyledAttributes(styleId, attribute);
            } else {
                array = context.getTheme().obtainStyledAttributes(2131887690, attribute);
            }
            // textColor comes from the theme whichever style was read.
            textColor = ColorUtil.getThemeColor(getContext());
            baseTextSize = array.getDimension(1, context.getResources()
                    .getDimension(2131167405));
            array.recycle();
        } catch (Exception e) {
            // If resolving the styles throws, falls back to black and 42 pixels.
            textColor = Color.BLACK;
            baseTextSize = 42.0f;
        }

    }

    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // No split is drawn only at progress 0 when the text lacks '%' or contains '('. For
        // example, "Install" or "Paused (45%)" at 0 is drawn in textColor. "45%" at 0 takes the
        // split branch, and progress is bumped to 0.01.
        if ((progress == 0f) && (!text.contains("%") || text.contains("("))) {
            //默认
            gradientColors[0] = textColor;
            gradientColors[1] = textColor;
        } else {
            //进度条启动
            gradientColors[0] = startColor;
            gradientColors[1] = endColor;
            if (progress == 0f) {
                progress = 0.01f;
            }

        }
        // The gradient ends at progress percent of the width, with stops at 0.99 and 1, so the
        // colour changes almost abruptly there. For example, width 300 and progress 40 give
        // gradPoint 120, and CLAMP keeps endColor to the right of it.
        float gradPoint = (progress / 100) * getWidth();
        gradient = new LinearGradient(0, 0, gradPoint, 0, gradientColors, new float[] { 0.99f, 1f }, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        // Measuring and ellipsizing run only after a text, size or layout change. The ellipsized
        // form is kept separately from the stored text.
        if (textDirty) {
            // getRelTextSize may run fitTextSize, which depends on the current width and text, so
            // it runs only when the text is dirty.
            float textSize = getRelTextSize();
            paint.setTextSize(textSize);
            measurePaint.setTextSize(textSize);
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            // With no padding on either side, one sixteenth of the width is assumed per side. A
            // width of 320, for example, gives 20 on each side.
            if (paddingLeft == 0 && paddingRight == 0) {
                paddingLeft = paddingRight = (int) ((getWidth() * (1.0)) / 16);
            }
            // A badge takes its width plus an 18-pixel gap. For example, width 320, padding 20 +
            // 20 and a 40-wide badge leave 222 for the text.
            float compatibleMaxTextWidth = getWidth() - (paddingLeft + paddingRight)
                - (safeInstallBitmap == null ? 0 : (safeInstallBitmap.getWidth() + 18));
            //计算textSize后再尝试ellipsize文本
            displayText = TextUtils.ellipsize(text, measurePaint, compatibleMaxTextWidth, TextUtils.TruncateAt.END).toString();
            textDirty = false;

            // Recompute textWidth with new text.
            float newTextWidth = paint.measureText(displayText);
            // The text-width listener fires only when the width changes and a listener is set.
            if (textWidth != newTextWidth && textChangeListener != null) {
                textWidth = newTextWidth;
                textChangeListener.onTextWidthChanged(textWidth);
            }
            // Only texts containing '%' produce a sample. Its width is reported only when it
            // differs from the last sample width.
            if (stableProgressListener != null && text.contains("%")) {
                String sample = buildPercentSample();
                float sampleTextWidth = paint.measureText(sample);
                if (stableTextWidth != sampleTextWidth) {
                    stableTextWidth = sampleTextWidth;
                    stableProgressListener.onStableWidthChanged(stableTextWidth);
                }
            }
            // Stored even when no listener is set, so the start and end positions follow the new
            // text.
            textWidth = newTextWidth;
        }

        //绘制文字
        float start = (getWidth() - (int) textWidth) >> 1;
        start += textOffsetX;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // top is negative and bottom positive. Subtracting half their sum from the vertical centre
        // puts the baseline where the glyph box is centred.
        float fontHeight = fontMetrics.top + fontMetrics.bottom;
        float top = (int) ((getHeight() / 2) - fontHeight / 2);
        if (safeInstallBitmap != null) {
            // With a badge, the text moves right by half of the badge width plus 18, and the badge
            // is drawn 12 pixels left of the text start. A 40-wide badge, for example, shifts the
            // text by 29 and starts 52 pixels left of it.
            start += ((safeInstallBitmap.getWidth() + 18) / 2);
            float preInstallBitmapTop = (getHeight() / 2) - (safeInstallBitmap.getHeight() / 2) + 2;
            float left = start - 12 - safeInstallBitmap.getWidth();
            canvas.drawBitmap(safeInstallBitmap, left, preInstallBitmapTop, paint);
        }
        canvas.drawText(displayText, start, top, paint);
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        setTextBoldStyle(true);
        startColor = ColorUtil.getThemeColor(getContext());
        endColor = ColorUtil.getThemeColor(getContext());
        autoZoomEnabled = true;
        density = getContext().getResources().getDisplayMetrics().density;
        minTextSize = 9 * density;
    }

    private boolean isAllChinese(String str) {
        // Returns true only when every char lies in U+4E00..U+9FA5. An empty string returns true.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ('\u4E00' <= c && c <= '\u9FA5') {
                //中文
            } else {
                //非中文
                return false;
            }
        }
        return true;
    }

    private String buildPercentSample() {
        // Picks a sample by trimmed length: 4 gives "8.8%", 5 gives "88.8%", and any other length
        // gives "888.8%". For example, "45.5%" maps to "88.8%".
        if (!text.contains("%")) {
            return "";
        }
        int trimmedLength = text.trim().length();
        if (trimmedLength == 4) {
            return "8.8%";
        } else if (trimmedLength == 5) {
            return "88.8%";
        } else {
            return "888.8%";
        }
    }

    protected float shrinkTextSize(float textSize) {
        // Sizes above 12dp and up to 14dp drop straight to 12dp. Other sizes lose one pixel. At
        // density 3, for example, 40px becomes 36px and 50px becomes 49px.
        if (textSize <= 14 * density && textSize > 12 * density) {
            textSize = 12 * density;
        } else {
            textSize = textSize - 1;
        }
        return textSize;
    }

    public float fitTextSize(String text) {
        // Returns baseTextSize unchanged when the view has no width, no room after padding, empty
        // text, or a minimum not below the base. Otherwise it shrinks step by step until the text
        // fits or the size is at or below minTextSize. The check comes before each step, so the
        // last step can land just under the minimum.
        int initialTextSize = getWidth();
        if (initialTextSize <= 0) {
            return baseTextSize;
        }
        int textLimit;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        if (paddingLeft == 0 && paddingRight == 0) {
            paddingLeft = paddingRight = (int) ((getWidth() * (1.0)) / 16);
        }
        textLimit = initialTextSize - (paddingLeft + paddingRight);
        if (textLimit <= 0 || TextUtils.isEmpty(text) || (minTextSize >= baseTextSize)) {
            return baseTextSize;
        }
        // Created once and reused. It carries only the text size, not paint's other settings.
        if (null == autoZoomPaint) {
            autoZoomPaint = new TextPaint(new Paint());
        }
        float currentTextSize = baseTextSize;
        autoZoomPaint.setTextSize(currentTextSize);

        // Mixed text must fit the whole limit. All-CJK text longer than two chars must fit three
        // quarters of it. All-CJK text of one or two chars is never shrunk.
        if (!isAllChinese(text)) {
            while (autoZoomPaint.measureText(text) > textLimit && currentTextSize > minTextSize) {
                currentTextSize = shrinkTextSize(currentTextSize);
                autoZoomPaint.setTextSize(currentTextSize);
            }
        } else {
            //只压缩2个字的长度
            while (autoZoomPaint.measureText(text) > textLimit * 0.75
                && text.length() > 2 && currentTextSize > minTextSize) {
                currentTextSize = shrinkTextSize(currentTextSize);
                autoZoomPaint.setTextSize(currentTextSize);
            }
        }
        return currentTextSize;
    }

    public void setStartColor(int color, boolean isNeedInvalidate) {
        // Invalidates only when asked to and the colour actually changed.
        int temp = startColor;
        startColor = color;
        if (isNeedInvalidate && color != temp) {
            invalidate();
        }
    }

    public void setBaseTextSize(float textSize, boolean needInvalidate) {
        // An equal size does nothing. A new size marks the text dirty, so the next draw measures
        // again.
        if (baseTextSize == textSize) {
            return;
        }
        baseTextSize = textSize;
        textDirty = true;
        if (needInvalidate) {
            invalidate();
        }
    }

    public int getEndX() {
        // Based on the last measured width, which updates only on the next draw after a change.
        int textStartX = getStartX();
        return textStartX + (int) textWidth;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getRelTextSize() {
        // With auto-zoom on, every call runs the fit loop against the current width.
        return autoZoomEnabled ? fitTextSize(text) : baseTextSize;
    }

    public int getStableStartXForProgress() {
        return ((getWidth() - (int) stableTextWidth) >> 1);
    }

    public int getStartX() {
        return ((getWidth() - (int) textWidth) >> 1);
    }

    public String getText() {
        return text;
    }

    public void setProgress(float process) {
        // Compares floats exactly and redraws only on a change. The text is not marked dirty,
        // since progress only moves the colour split.
        if (this.progress != process) {

            this.progress = process;

            //应该刷新
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real change in layout forces re-measuring, because the ellipsize width depends on
        // getWidth.
        if (changed) {
            textDirty = true;
        }
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // Invalidates on a change but leaves textDirty alone, so the new setting reaches the text
        // size only after the next text, size or layout change.
        if (autoZoomEnabled != this.autoZoomEnabled) {
            invalidate();
        }
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setSafeInstallBitmap(Bitmap preInstallBitmap) {
        // Invalidates without marking the text dirty, so the ellipsize width keeps the old badge
        // width until the text, size or layout changes.
        this.safeInstallBitmap = preInstallBitmap;
        invalidate();
    }

    StableProgressListener stableProgressListener;

    public void setStableProgressListener(StableProgressListener listener) {
        stableProgressListener = listener;
    }

    public void setText(String text) {
        // Null text skips the equality check and is stored as is. drawText then treats it as
        // empty.
        if (this.text != null && text != null && text.equals(this.text)) {
            return;
        }
        this.text = text;
        textDirty = true;
        invalidate();
    }

    public void setTextBoldStyle(boolean isBoldText) {
        ColorUtils.setTextBold(paint, isBoldText);
    }

    TextChangeListener textChangeListener;

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // endColor also takes this colour, so the text to the right of the split matches the plain
        // text colour.
        this.endColor = textColor;
        invalidate();
    }

    public void setTextLeftTransformX(float x) {
        this.textOffsetX = x;
        invalidate();
    }

    public void setmPaint(Paint paint) {
        // The replacement gets the text size on the next dirty draw and the gradient shader on
        // every draw.
        this.paint = paint;
    }

    public void setText(int resId) {
        String temp = getResources().getString(resId);
        // The resource is resolved first. Text equal to the current value does nothing.
        if (text != null && temp.equals(text)) {
            return;
        }
        text = temp;
        textDirty = true;
        invalidate();
    }

    public void setText(CharSequence text) {
        // text must be non-null, because toString is called on it.
        String temp = text.toString();
        if (this.text != null && temp.equals(this.text)) {
            return;
        }
        this.text = temp;
        textDirty = true;
        invalidate();
    }

    public interface TextChangeListener {
        void onTextWidthChanged(float textWidth);
    }

    public interface StableProgressListener {
        void onStableWidthChanged(float stableWidth);
    }
}
