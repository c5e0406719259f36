/*
 * Shows a single app, the first of an app-list card, with its name, short description, size, a
 * one-decimal grade, an icon and a theme-tinted rating bar. createView must come before bindData,
 * which stores the app, key and code that onItemClick and getApps2 use later. A click reports
 * exposure at position 1, opens the app's detail through openDetail, then reports an ad click.
 */
package card;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import app.binding.AppRatingCardBinding;
import app.detail.support.ThemeColorUtil;
import app.image.ImageLoadUtils;
import app.stat.report.ReportUtils;
import ad.AdHelper;
import card.info.CardInfo;
import card.info.CardPageInfo;
import com.heytap.cdo.card.domain.dto.AppListCardDto;
import com.heytap.cdo.card.domain.dto.CardDto;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.oplus.appdetail.R;
import com.opos.cmn.biz.monitor.MonitorEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRatingCard extends BaseCard {

  private CardInfo listener;
  private AppRatingCardBinding binding;
  private ResourceDto app;
  /**
   * Key and code come from the bound card and go into the exposure report on each click.
   */
  private int key;
  private int code;

  /**
   * Loads the rating bar drawable and tints it with the theme color. For a layered drawable only
   * layer 1 is tinted, and any exception while doing so falls back to tinting the whole drawable.
   * mutate() keeps the tint from changing other users of the same drawable resource.
   */
  private void applyRatingStyle(RatingBar ratingBar) {
    Drawable progressBar = ResourcesCompat.getDrawable(
        ratingBar.getResources(),
        R.drawable.finish_rating_bar_indeterminate_mtrl, null);
    try {
      // tint only the progress layer when the drawable is layered
      if (progressBar instanceof LayerDrawable) {
        LayerDrawable ld = (LayerDrawable) progressBar;
        if (ld.getDrawable(1) != null) {
        ld.getDrawable(1).mutate().setColorFilter(
                ThemeColorUtil.getThemeColor(ratingBar.getContext()), PorterDuff.Mode.SRC_ATOP);
        }
      } else {
        progressBar.mutate().setColorFilter(
                ThemeColorUtil.getThemeColor(ratingBar.getContext()), PorterDuff.Mode.SRC_ATOP);
      }

    } catch (Exception e) {
      progressBar.mutate().setColorFilter(
              ThemeColorUtil.getThemeColor(ratingBar.getContext()), PorterDuff.Mode.SRC_ATOP);
    }
    ratingBar.setProgressDrawableTiled(progressBar);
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
    binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.app_rating_card, viewGroup, false);
  }

  @Override
  public boolean bindData(CardDto cardDto) {
    if (binding == null || cardDto == null || !(cardDto instanceof AppListCardDto)) {
      return false;
    }

    AppListCardDto card = (AppListCardDto) cardDto;
    List<ResourceDto> apps = card.getApps();
    // A null or empty list rejects the card; only the first app is used and the rest are ignored.
    if (apps == null || apps.size() <1) {
      return false;
    }
    key = card.getKey();
    code = card.getCode();
    binding.setData(this);

    app = apps.get(0);
    applyRatingStyle(binding.ratingBar);
    binding.titleView.setText(app.getAppName());
    binding.descView.setText(app.getShortDesc());
    binding.sizeView.setText(app.getSizeDesc());
    // The grade is rounded half-up to one decimal and printed via float, so 4.25 shows as 4.3 and
    // 4 shows as 4.0.
    BigDecimal bigDecimal = BigDecimal.valueOf(app.getGrade());
    String grade = String.valueOf(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
    binding.gradeView.setText(grade);
    ImageLoadUtils.loadIconWithRadius(app, binding.iconView, 14.0F);
    return true;
  }

  @Override
  public void setBinder(CardPageInfo binder) {
    this.binder = binder;
  }

  @Override
  public List<ResourceDto> getApps2() {
    // Builds a new one-element list from the bound app on each call.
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
   * clickButton is passed straight into the exposure report and openDetail; the ad click type
   * depends only on whether the view is an ImageView.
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
