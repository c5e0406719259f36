/*
 * Abstract guide page that inflates a layout chosen by its subclass into itself, finds the header
 * and content container, and then lets the subclass bind its own views. showPage picks a
 * GuideHandler from the page type in the result's config, applies the theme flag, shows the
 * content and, for most types, reports an ad exposure. The approve handler is forced when the
 * market app is not installed, and whitelisted channels are forced to type 0. The chosen handler
 * is kept in page and read back by the two theme methods, so they work only after showPage.
 * setFragment must come before showPage, because every handler is built with fragmentRef.get() and
 * a null fragmentRef throws.
 */
package com.oplus.appdetail.model.guide.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

import app.detail.util.MarketAppHelper;
import app.guide.ApproveGuideHandler;
import app.guide.BasicGuideHandler;
import app.guide.GuideHandler;
import app.guide.InstallGuideHandler;
import app.guide.LightGuideHandler;
import app.guide.MarketGuideHandler;
import app.guide.PageTypeGuideHandler;
import app.guide.QualityGuideHandler;
import guide.SafeGuideHandler;
import guide.ScanGuideHandler;
import app.guide.UpdateGuideHandler;
import app.stat.GuideStatReporter;
import torvalix.ExtJumpHelper;

import java.lang.ref.WeakReference;

public abstract class BaseGuideView extends RelativeLayout {

  /**
   * A weak reference does not keep the fragment reachable, so get() can return null once the
   * fragment is collected, and that null is passed straight to the handler.
   */
  public WeakReference<Fragment> fragmentRef;

  /**
   * Handler built by the latest showPage call; it is null until then, and both theme methods
   * dereference it.
   */
  private GuideHandler page;

  /**
   * Not assigned by this class; both theme methods skip all button styling while it is null, so a
   * subclass or caller has to set it.
   */
  public BottomGuideThreeButtonView bottomButtons;

  public HeaderAppInfoView headerView;

  public ViewGroup contentContainer;

  public BaseGuideView(Context context) {
    this(context, null);
  }

  public BaseGuideView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // initViews runs inside the super-constructor chain, so a subclass's getLayoutId and
    // initContentView are called before that subclass's field initializers and constructor body
    // run.
    initViews();
  }

  protected abstract void initContentView(View contentView);

  protected abstract int getLayoutId();

  private void initViews() {
    // Inflating with this as the root attaches the layout under this RelativeLayout and returns
    // this view, so the lookups below search the whole inflated tree.
    View rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
    headerView = rootView.findViewById(R.id.layout_app);
    contentContainer = rootView.findViewById(R.id.fl_content_view);
    initContentView(rootView);
  }

  public void setFragment(@NonNull Fragment fragment) {
    this.fragmentRef = new WeakReference<>(fragment);
  }


  public void showPage(@NonNull GuideResult guideResult,
      @NonNull ExtJumpParam jumpParam,
      BottomGuideThreeButtonView.ButtonClickListener clickListener, boolean isDarkTheme) {
    // Without the market app the approve handler is used whatever the page type, and the early
    // return also skips the exposure report.
    if (!MarketAppHelper.isMarketInstalled(getContext())) {
      page = new ApproveGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
      page.setHandled(isDarkTheme);
      page.showGuideContent(clickListener);
      return;
    }
    int guidePageType = guideResult.getGuideConfig().getGuidePageType();
    // A whitelisted channel is forced to type 0, which falls through both switches to the approve
    // handler and is also excluded from the exposure report below.
    if (ChannelWhiteListHelper.getChannelStatus(jumpParam.getChannelPkg())) {
      // 白名单渠道使用默认引导页
      guidePageType = 0;
    }
    // Types 1 to 7 pick their own handlers; other values reach the inner switch, where 100 picks
    // the light handler, 101 to 107 share the page-type handler, and anything else, e.g. 0, 8 or
    // -1, falls back to the approve handler.
    switch (guidePageType) {
      case 1:
        page = new UpdateGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
        page.setHandled(isDarkTheme);
        page.showGuideContent(clickListener);
        break;
      case 2:
        page = new QualityGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
        page.setHandled(isDarkTheme);
        page.showGuideContent(clickListener);
        break;
      case 3:
        page = new InstallGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
        page.setHandled(isDarkTheme);
        page.showGuideContent(clickListener);
        break;
      case 4:
        page = new SafeGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
        page.setHandled(isDarkTheme);
        page.showGuideContent(clickListener);
        break;
      case 5:
        page = new ScanGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
        page.setHandled(isDarkTheme);
        page.showGuideContent(clickListener);
        break;
      case 6:
        page = new BasicGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
        page.setHandled(isDarkTheme);
        page.showGuideContent(clickListener);
        break;
      case 7:
        page = new MarketGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
        page.setHandled(isDarkTheme);
        page.showGuideContent(clickListener);
        break;
      default:
        switch (guidePageType) {
          case 100:
            page = new LightGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
            page.setHandled(isDarkTheme);
            page.showGuideContent(clickListener);
            break;
          case 101:
          case 102:
          case 103:
          case 104:
          case 105:
          case 106:
          case 107:
            page = new PageTypeGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
            page.setHandled(isDarkTheme);
            page.showGuideContent(clickListener);
            break;
          default:
            page = new ApproveGuideHandler(fragmentRef.get(), this, guideResult, jumpParam);
            page.setHandled(isDarkTheme);
            page.showGuideContent(clickListener);
            break;
        }

    }
    // Exposure is reported for every type except 0, 100 and 6; for example type 3 reports, while a
    // whitelisted channel (forced to 0) does not, and an unknown type such as 50 still reports
    // even though it shows the approve handler.
    if (guidePageType != 0
        && guidePageType != 100
        && guidePageType != 6) {
      GuideStatReporter.reportGuideAdExpose(ExtJumpHelper.extractExtJumpTag(jumpParam),
          guideResult.getGuideContent());
    }
  }

  /**
   * The theme counts as dark when subjectHandle is true or the config's button color is exactly
   * "1"; for example a color of "0" with subjectHandle false gives the light first-button style. A
   * null page throws here.
   */
  public void updateButtonColor(boolean subjectHandle) {
    String buttonColor = getPage().guideResult.getGuideConfig().getButtonColor();
    boolean isDarkTheme =
        subjectHandle || !TextUtils.isEmpty(buttonColor) && ("1").equals(buttonColor);
    if (bottomButtons != null) {
      if (isDarkTheme) {
        bottomButtons.setFirstButtonStyle(false);
      } else {
        bottomButtons.setFirstButtonStyle(true);
      }
    }
  }

  /**
   * 更新底部按钮颜色
   */
  public void updatePageTheme(boolean subjectHandle) {
    // Uses the same dark rule as updateButtonColor. The first button takes its alternate style,
    // and the second and third take light styles only when the theme is not dark.
    String buttonColor = getPage().guideResult.getGuideConfig().getButtonColor();
    boolean isDarkTheme =
        subjectHandle || !TextUtils.isEmpty(buttonColor) && ("1").equals(buttonColor);

    if (bottomButtons != null) {
      bottomButtons.setFirstButtonAltStyle(!isDarkTheme);
      if (isDarkTheme) {
        bottomButtons.setSecondButtonStyle(false);
        bottomButtons.setThirdButtonStyle(false);
      } else {
        bottomButtons.setSecondButtonStyle(true);
        bottomButtons.setThirdButtonStyle(true);
      }
    }
  }

  public GuideHandler getPage() {
    return page;
  }

}
