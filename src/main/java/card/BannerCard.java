/*
 * Shows the first app of a banner card with its name, short description, display tags and icon,
 * plus a row of banner images when the card carries at least three banners. createView must come
 * first, since bindData rejects the card while no binding exists. bindData keeps the app, key and
 * code that onItemClick and getApps2 read. A click reports exposure at position 1, opens the app's
 * detail, then reports an ad click.
 */
package card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import app.binding.FinishPageBindingBase;
import app.detail.display.AppDisplayBinder;
import app.image.ImageLoadUtils;
import app.stat.report.ReportUtils;
import ad.AdHelper;
import card.info.CardInfo;
import card.info.CardPageInfo;
import com.heytap.cdo.card.domain.dto.BannerCardDto;
import com.heytap.cdo.card.domain.dto.BannerDto;
import com.heytap.cdo.card.domain.dto.CardDto;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.oplus.appdetail.R;
import com.opos.cmn.biz.monitor.MonitorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerCard extends BaseCard {

  private CardInfo listener;
  private FinishPageBindingBase binding;
  private ResourceDto app;
  private int key;
  private int code;

  /**
   * Fills as many children of rightLayout as both it and the banner list allow: with three
   * children and five banners, the first three are loaded and the rest ignored. Each child is cast
   * to ImageView, so the layout's children must all be image views.
   */
  private void bindBanners(List<BannerDto> dtos) {

    int bannerNum = binding.rightLayout.getChildCount();
    for (int i = 0; i < bannerNum && i < dtos.size(); i++) {
      BannerDto banner = dtos.get(i);
      ImageView imageView = (ImageView) binding.rightLayout.getChildAt(i);
      ImageLoadUtils.loadRoundedImage(banner.getImage(), imageView, R.drawable.finish_item_default_icon_bg, 12.0F);
    }
  }

  @Override
  public View getView() {
    return binding != null ? binding.getRoot() : null;
  }

  @Override
  public void setListener(CardInfo cardInfo) {
    this.listener = cardInfo;
  }

  @Override
  public void createView(ViewGroup viewGroup) {
    if (viewGroup == null) {
      return;
    }
    binding = DataBindingUtil.inflate(
            LayoutInflater.from(viewGroup.getContext()),
            R.layout.finish_detail_bottom_placeholder, viewGroup, false);
  }

  @Override
  public boolean bindData(CardDto cardDto) {
    if (binding == null || cardDto == null || !(cardDto instanceof BannerCardDto)) {
      return false;
    }
    BannerCardDto card = (BannerCardDto) cardDto;
    // A null or empty app list rejects the card; only the first app is shown.
    if (card.getApps() == null || card.getApps().isEmpty()) {
      return false;
    }
    key = cardDto.getKey();
    code = cardDto.getCode();
    binding.setViewModel(this);

    app = card.getApps().get(0);
    binding.summaryView.setText(app.getAppName());
    binding.titleView.setText(app.getShortDesc());
    AppDisplayBinder.bindTagViews(binding.appDisplayInfo, app.getDisplayInfos());
    AppDisplayBinder.bindDisplayInfo(binding.appDisplayInfo, app);
    ImageLoadUtils.loadIcon(app, binding.iconView);

    // With fewer than three banners the whole banner row is hidden rather than shown partly
    // filled; with three or more it is shown and filled through bindBanners.
    if (card.getBanners() != null && card.getBanners().size() >= 3) {
      binding.rightLayout.setVisibility(View.VISIBLE);
      bindBanners(card.getBanners());
    } else {
      binding.rightLayout.setVisibility(View.GONE);
    }

    return true;
  }

  @Override
  public void setBinder(CardPageInfo binder) {
    this.binder = binder;
  }

  @Override
  public List<ResourceDto> getApps2() {
    // Returns a new one-element list holding the bound app on each call.
    ArrayList<ResourceDto> list = new ArrayList<>();
    list.add(app);
    return list;
  }

  @Override
  public CardInfo getListener() {
    return listener;
  }

  @Override
  public int getCode() {
    return code;
  }

  /**
   * clickButton comes from the caller; the ad click type is IMAGE only when the tapped view is an
   * ImageView.
   */
  public void onItemClick(View view, boolean clickButton) {
    if (app == null) {
      return;
    }
    Map<String, String> ext = new HashMap<>();
    if (binder != null) {
      ext.putAll(binder.toStatMap());
    }

    ReportUtils.reportResourceExposure(app,
        clickButton,
        key,
        code,
        1, ext);

    openDetail(view.getContext(), app, clickButton);

    MonitorEvent.ClickPositionType clickType =
        view instanceof ImageView ? MonitorEvent.ClickPositionType.IMAGE
            : MonitorEvent.ClickPositionType.CLICK_BUTTON;
    AdHelper.reportResourceClick(app, 1, clickType);
  }
}
