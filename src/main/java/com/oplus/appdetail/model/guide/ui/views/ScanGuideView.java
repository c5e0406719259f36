/*
 * Guide page for scanning: it supplies its own layout, binds the scan content view, and always
 * shows the light variant of the handler.
 */
package com.oplus.appdetail.model.guide.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.modelv2.guide.view.ScanContentFrameLayout;

public class ScanGuideView extends BaseGuideView {

  public ScanContentFrameLayout scanContent;

  public ScanGuideView(Context context) {
    this(context, null);
  }

  public ScanGuideView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The super constructor inflates the layout and calls initContentView, so scanContent is set
   * before this body runs. It must stay without a field initializer, which would run afterwards
   * and overwrite the view.
   */
  public ScanGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int getLayoutId() {
    return 2131493108;
  }

  /**
   * The caller's isDarkTheme is ignored, so every handler here is built with setHandled(false).
   */
  @Override
  public void showPage(@NonNull GuideResult guideResult,
      @NonNull ExtJumpParam extJumpParam,
      BottomGuideThreeButtonView.ButtonClickListener clickListener, boolean isDarkTheme) {
    // 扫描页始终传 false
    super.showPage(guideResult, extJumpParam, clickListener, false);
  }

  @Override
  protected void initContentView(View rootView) {
    scanContent = rootView.findViewById(R.id.scan_content);
  }
}
