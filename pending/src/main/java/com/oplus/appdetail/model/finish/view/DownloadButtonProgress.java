/*
 * Download button that forwards nearly every text, colour and size setting to a ProgressDelegate,
 * which owns the bound progress view and the text view. The constructor creates and initialises
 * the delegate first, because every later step, setBoldText included, calls into it. It then reads
 * styled attributes, registers a state listener and attaches a helper. The listener switches the
 * bound ProgressBarSmooth between custom colours while downloading or paused and default colours
 * once finished, through the inherited colorTinter. Text colour and text size are also cached in
 * base-class fields, so their getters answer without the delegate.
 */
package com.oplus.appdetail.model.finish.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.R;

import delegate.ProgressDelegate;

import state.ButtonState;

import downloadbutton.BaseDownloadButton;
import downloadbutton.DefaultProgressDelegate;

import color.ColorUtil;

import helper.DownloadButtonHelper;

import listener.DownloadStateListener;

/**
 * 下载按钮，可单独控制进度条颜色
 */
public class DownloadButtonProgress extends BaseDownloadButton {

    /**
     * boldText holds the requested weight, and boldApplied records whether the delegate has
     * already been given it. setBoldText forwards to the delegate only when this pair shows the
     * delegate is out of date.
     */
    private boolean boldText = true;
    private boolean boldApplied = false;
    /**
     * Set once the minimum width has been applied. It can also be set up front from attribute
     * index 0, in which case adjustMinWidth never widens the button.
     */
    private boolean widthAdjusted;
    ProgressDelegate progressDelegate;
    /**
     * Downloading and paused both apply the custom colours. Finished restores the bar's default
     * colours.
     */
    private DownloadStateListener progressListener = new DownloadStateListener() {
        @Override
        public void onDownloading() {
            applyActiveProgressColors();
        }

        @Override
        public void onPaused() {
            applyActiveProgressColors();
        }

        @Override
        public void onFinished() {
            applyProgressColors();
        }
    };

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadButtonProgress, 0, 0);
        //步骤一.创建ProgressDelegate
        progressDelegate = createDelegate(typedArray.getInt(8, -1));
        //步骤二 初始化ProgressDelegate
        progressDelegate.init(context, this, true);
        // Read after the delegate is initialised. True here disables the minimum-width adjustment
        // for good.
        widthAdjusted = typedArray.getBoolean(0, false);

        Drawable defProgressDrawable = typedArray.getDrawable(4);
        Drawable defButtonDrawable = typedArray.getDrawable(13);
        // Falls back to the theme colour when index 6 is unset. The value becomes the delegate's
        // progress colour further down.
        int defTextColor = typedArray.getColor(6, ColorUtil.getThemeColor(getContext()));
        // -1 marks an unset height, and only positive heights are passed to the delegate.
        float progressHeight = typedArray.getDimensionPixelSize(7, -1);
        // The index 11 colour defaults to an opaque light grey and is handed to the delegate as
        // its progress text colour with the false flag.
        int defBGColor = typedArray.getColor(11, 0xfff9f9f9);
        progressDelegate.setProgressTextColor(defBGColor, false);
        boolean isBoldText = typedArray.getBoolean(12, true);
        // Must run after the delegate exists, because setBoldText forwards to it.
        setBoldText(isBoldText);
        // Recycled before the remaining steps, which use only values already read out of the
        // array.
        typedArray.recycle();
        // getTextSize returns the base-class buttonTextSize. Zero means no size was set, so the
        // delegate keeps its own.
        if (getTextSize() != 0) {
            progressDelegate.setTextSize(getTextSize(), false);
        }
        //初始化progressbar的属性
        if (null != defProgressDrawable) {
            progressDelegate.setProgressDrawable(defProgressDrawable);
        }
        if (progressHeight > 0) {
            progressDelegate.setProgressHeight(progressHeight);
        }
        //初始化button的属性
        progressDelegate.setProgressColor(defTextColor);
        if (null != defButtonDrawable) {
            progressDelegate.setButtonDrawable(defButtonDrawable);
        }
        // Connects the colour switches above to the button's state changes.
        setStateListener(progressListener);
        DownloadButtonHelper.attach(this);
    }

    //步骤一
    private ProgressDelegate createDelegate(int delegateStyle) {
        // Returns a fresh DefaultProgressDelegate, which the constructor then initialises with
        // this button.
        ProgressDelegate delegate;
        delegate = new DefaultProgressDelegate();
        return delegate;
    }

    /**
     * 重置progressBar颜色，去除进度条样式效果
     */
    private void applyProgressColors() {
        // Does nothing unless colorTinter is set and the delegate's bound view is a
        // ProgressBarSmooth. Both the progress drawable and the background drawable get the
        // default tint with the bar's own colours.
        if (colorTinter != null && (getBindView() instanceof ProgressBarSmooth)) {
            ProgressBarSmooth progressBarSmooth = (ProgressBarSmooth) getBindView();
            //应用module中的默认颜色
            colorTinter.applyDefaultColor(progressBarSmooth.getProgressDrawable(), progressBarSmooth.getProgressColor());
            //应用module中的默认颜色
            colorTinter.applyDefaultColor(progressBarSmooth.getProgressBgDrawable(), progressBarSmooth.getProgressBGColor());
        }
    }

    /**
     * 应用设置的progressbar颜色
     */
    private void applyActiveProgressColors() {
        // Same guard as applyProgressColors, but both drawables are tinted with the custom colours
        // instead.
        if (colorTinter != null && (getBindView() instanceof ProgressBarSmooth)) {
            ProgressBarSmooth progressBarSmooth = (ProgressBarSmooth) getBindView();
            //应用我们设置的颜色
            colorTinter.applyCustomColor(progressBarSmooth.getProgressDrawable(), progressBarSmooth.getProgressColor());
            //应用我们设置的颜色
            colorTinter.applyCustomColor(progressBarSmooth.getProgressBgDrawable(), progressBarSmooth.getProgressBGColor());
        }
    }

    public void bindItem(ButtonState buttonState) {
        // A null state leaves the button unchanged.
        if (buttonState == null) {
            return;
        }
        // Copies colours and text from the state first, then its text size.
        setStateText(buttonState.textColor, buttonState.text, buttonState.bgColor);
        setTextSizes(buttonState.textSize);
    }

    public void setTextSizes(float textSize) {
        // The size is both stored in the delegate and applied at once.
        progressDelegate.saveTextSize(textSize);
        progressDelegate.updateTextSize(textSize);
    }

    public void setStateText(int fontColor, String text, int bgColor) {
        progressDelegate.setButtonBgColor(bgColor);
        // fontColor sets both the text colour and the delegate's progress colour, so the two are
        // equal after this call.
        setTextColor(fontColor);
        progressDelegate.setProgressColor(fontColor);
        setOperaText(text);
    }

    @Override
    public View getBindView() {
        return progressDelegate.getBindView();
    }

    @Override
    public int getButtonBgColor() {
        return progressDelegate.getButtonBgColor();
    }

    public ProgressBarSmooth getProgressBarSmooth() {
        // The cast throws ClassCastException if the bound view is not a ProgressBarSmooth. The
        // colour methods above test with instanceof instead.
        return (ProgressBarSmooth) progressDelegate.getBindView();
    }

    public int getProgressColor() {
        return progressDelegate.getProgressColor();
    }

    @Override
    public float getRelTextSize() {
        // Falls back to the cached buttonTextSize when the delegate is null.
        return progressDelegate != null ? progressDelegate.getRelTextSize() : getTextSize();
    }


    @Override
    public int getTextColor() {
        return buttonTextColor;
    }

    @Override
    public float getTextSize() {
        return buttonTextSize;
    }

    public ExchangeColorTextView getTextView() {
        return progressDelegate.getTextView();
    }

    public void adjustMinWidth() {
        // Acts only overseas and only until widthAdjusted is set. The flag is set even when the
        // width was already wide enough. When layout params are missing it returns without setting
        // the flag, so a later measure pass tries again. For example, a width of 200 against a
        // minimum that resolves to 240 becomes 240. MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so they are replaced by the minimum too.
        if (!widthAdjusted && AppUtil.isOversea()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            int min = getContext().getResources().getDimensionPixelSize(2131167478);
            if (layoutParams.width < min) {
                layoutParams.width = min;
                setLayoutParams(layoutParams);
            }
            widthAdjusted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The delegate is told about the detach before the base class handles it.
        progressDelegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is fixed before measuring, so this same pass already measures with the new
        // layout params.
        adjustMinWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBoldText(boolean bold) {
        // Example: boldText starts true and boldApplied false. The constructor's setBoldText(true)
        // forwards true and sets boldApplied. A second setBoldText(true) does nothing.
        // setBoldText(false) clears boldApplied and forwards false.
        if (boldText != bold) {
            boldApplied = false;
            boldText = bold;
        }
        if (!boldApplied) {
            progressDelegate.setBoldText(bold);
            boldApplied = true;
        }
    }

    public void setBtnWindowBGColor(int color) {
        progressDelegate.setBtnWindowBGColor(color);
    }

    @Override
    public void setButtonBgColor(int color) {
        progressDelegate.setButtonBgColor(color);
    }

    @Override
    public void setButtonTextSize(float textSize) {
        // Caches the size for getTextSize and applies it with the true flag, where the constructor
        // passes false.
        this.buttonTextSize = textSize;
        progressDelegate.setTextSize(textSize, true);
    }

    public void setLightSweepAnimEnable(boolean enable) {
        progressDelegate.setLightSweepAnimEnable(enable);
    }

    public void setOperaText(String operaText) {
        progressDelegate.setOperaText(operaText);
    }

    public void setPaused(boolean isPaused) {
        progressDelegate.setPaused(isPaused);
    }

    @Override
    public void setProgressBgColor(int color) {
        // Writes the delegate's progress colour and skips the call when it already matches.
        if (color != progressDelegate.getProgressColor()) {
            progressDelegate.setProgressColor(color);
        }
    }

    @Override
    public void setProgressTextColor(int color) {
        progressDelegate.setProgressTextColor(color, true);
    }

    public void setSmoothDrawProgressEnable(boolean isEnable) {
        progressDelegate.setSmoothDrawProgressEnable(isEnable);
    }

    public void setTextAutoZoomEnabled(boolean enable) {
        // Guarded because the delegate may be null here.
        if (progressDelegate != null) {
            progressDelegate.setTextAutoZoomEnabled(enable);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        buttonTextColor = textColor;
        progressDelegate.setTextColor(textColor);
    }

    @Override
    public void setNeedAdjustTextSize(boolean needAdjustTextSize) {
    }

    public void setTextView(ExchangeColorTextView textView) {
        progressDelegate.setTextView(textView);
    }
}
