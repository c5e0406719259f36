/*
 * Bottom bar of three buttons and a tip text, inflated from a fixed layout in the constructor.
 * Each button's clicks reach one ButtonClickListener through a 500 ms DebounceClickListener
 * wrapper. The style setters switch each button between fixed color resources and colors resolved
 * from the theme. adjustTextSizeAfterLayout defers adjustButtonTextSize until the first global
 * layout, when widths are known; that method measures the second button and shrinks all three
 * buttons to the size that fits it.
 */
package com.oplus.appdetail.model.guide.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.appdetail.R;

import app.common.util.AppLog;
import app.detail.support.TextSizeHelper;
import app.detail.util.UiUtil;

import ui.DebounceClickListener;

public class BottomGuideThreeButtonView extends FrameLayout {

  public COUIButton secondButton;

  public COUIButton firstButton;

  public COUIButton thirdButton;

  public TextView tipText;

  public BottomGuideThreeButtonView(@NonNull Context context) {
    this(context, null);
  }

  /**
   * Subclasses may route a button to a different callback, as the two-button variant does.
   */
  public interface ButtonClickListener {

    void onFirstButtonClick(View view);

    void onSecondButtonClick(View view);

    void onThirdButtonClick(View view);
  }

  private ButtonClickListener listener;


  public BottomGuideThreeButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The second button is the reference for all three. Its content width is its width minus its
   * horizontal padding, so a button that has not been laid out, or whose padding fills it, gives 0
   * or less and nothing changes.
   */
  public void adjustButtonTextSize() {
    try {
      // 防御性检查：避免计算时宽度为0导致的计算错误
      int availableWidth =
          secondButton.getWidth() - secondButton.getPaddingLeft() - secondButton.getPaddingRight();
      if (availableWidth <= 0) {
        return;
      }

      float currentTextSize = secondButton.getTextSize();
      // The result only shrinks the text: a fit of 14px against a current 16px sets all three
      // buttons to 14px, while a fit of 18px leaves them unchanged.
      float optimalTextSize = TextSizeHelper.calculateFitTextSize(secondButton);

      // 只在计算出的字体更小时缩小字体，不放大
      if (optimalTextSize < currentTextSize) {
        // 设置新的字体大小
        firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, optimalTextSize);
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, optimalTextSize);
        thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, optimalTextSize);
      }

      // 左右padding置为0，上下padding保持不变
      int topPadding = secondButton.getPaddingTop();
      int bottomPadding = secondButton.getPaddingBottom();
      // This runs even when the size did not change; on a later call the available width then
      // equals the full width.
      secondButton.setPadding(0, topPadding, 0, bottomPadding);

    } catch (Exception e) {
      // Any exception, such as a button missing from the layout, is logged and swallowed, so a
      // partial resize can remain.
      AppLog.error("BottomGuideThreeButtonView", "adjustButtonTextSize error: " + e);
    }

  }

  public void adjustTextSizeAfterLayout() {
    // Each call registers a new listener, and a listener removes itself on its first callback, so
    // it runs once per call.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // 移除监听器，避免重复调用
        if (getViewTreeObserver().isAlive()) {
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        // 确保按钮已经完成布局测量
        if (secondButton.getWidth() > 0 && firstButton.getWidth() > 0) {
          adjustButtonTextSize();
        } else {
          AppLog.warn("BottomGuideThreeButtonView",
              "adjustMarketButtonTextSizeAfterLayout skipped: button width is 0");
        }
      }
    });
  }

  public void setButtonListener(ButtonClickListener listener) {
    // A null listener is ignored and keeps earlier bindings; a non-null one replaces each button's
    // previous click listener.
    if (listener == null) {
      return;
    }
    this.listener = listener;

    bindThrottledClick(firstButton, listener::onFirstButtonClick);
    bindThrottledClick(secondButton, listener::onSecondButtonClick);
    bindThrottledClick(thirdButton, listener::onThirdButtonClick);

  }

  /**
   * Only the first two buttons are relabelled; the third keeps its text from the layout.
   */
  public void setButtonTexts() {
    firstButton.setText(getResources().getString(2131886645));
    secondButton.setText(getResources().getString(2131886120));
  }


  /**
   * true uses a fixed text and background color resource pair; false resolves both colors from the
   * theme with the same false flag. The second button's setter follows the same pattern.
   */
  public void setThirdButtonStyle(boolean isLightStyle) {
    if (isLightStyle) {
      thirdButton.setTextColor(getResources().getColor(2131099823));
      thirdButton.setDrawableColor(getResources().getColor(2131099822));
    } else {
      thirdButton.setDrawableColor(UiUtil.resolveThemeColor(getContext(), false));
      thirdButton.setTextColor(UiUtil.getButtonTextColor(getContext(), false));
    }
  }

  public void setFirstButtonStyle(boolean isLightStyle) {
    if (isLightStyle) {
      firstButton.setTextColor(getResources().getColor(2131099819));
      firstButton.setDrawableColor(getResources().getColor(2131099816));
    } else {
      firstButton.setTextColor(UiUtil.getButtonTextColor(getContext(), false));
      firstButton.setDrawableColor(UiUtil.resolveThemeColor(getContext(), false));
    }

  }

  public void setSecondButtonStyle(boolean isLightStyle) {
    if (isLightStyle) {
      secondButton.setTextColor(getResources().getColor(2131099823));
      secondButton.setDrawableColor(getResources().getColor(2131099822));
    } else {
      secondButton.setDrawableColor(UiUtil.resolveThemeColor(getContext(), false));
      secondButton.setTextColor(UiUtil.getButtonTextColor(getContext(), false));
    }
  }

  /**
   * The click is forwarded only when the DebounceClickListener, built with a 500 ms interval,
   * invokes onDebounceClick.
   */
  protected void bindThrottledClick(COUIButton btn, View.OnClickListener listener) {
    btn.setOnClickListener(new DebounceClickListener(500L) {
      @Override
      public void onDebounceClick(View v) {
        listener.onClick(v);
      }
    });
  }

  /**
   * Unlike setFirstButtonStyle, both states use fixed color resource pairs and never use
   * theme-resolved colors.
   */
  public void setFirstButtonAltStyle(boolean isLightStyle) {
    if (isLightStyle) {
      firstButton.setTextColor(getResources().getColor(2131099820));
      firstButton.setDrawableColor(getResources().getColor(2131099817));
    } else {
      firstButton.setTextColor(getResources().getColor(2131099821));
      firstButton.setDrawableColor(getResources().getColor(2131099818));
    }
  }

  public BottomGuideThreeButtonView(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Because attachToRoot is true, the buttons become children of this FrameLayout. Each lookup
    // below gives null if the layout lacks that id, and later calls on that button throw.
    LayoutInflater.from(context).inflate(2131493216, this, true);
    firstButton = findViewById(R.id.btn_allow);
    secondButton = findViewById(R.id.btn_cancel);
    thirdButton = findViewById(R.id.btn_later);
    tipText = findViewById(R.id.tv_tip);

  }


}
