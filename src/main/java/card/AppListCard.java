/*
 * Shows the first four apps of an app-list card in four fixed slots and turns a tap on a slot into
 * reporting plus a jump to that app's detail. createView must run before bindData, which rejects
 * the card while no binding exists. bindData then keeps the list, key and code that onItemClick
 * and the getters read. A click reports exposure, opens the detail through openDetail, then
 * reports an ad click.
 */
package card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.binding.FinishBaseBinding;
import app.image.ImageLoadUtils;
import app.stat.report.ReportUtils;
import ad.AdHelper;
import card.info.CardInfo;
import card.info.CardPageInfo;
import com.heytap.cdo.card.domain.dto.AppListCardDto;
import com.heytap.cdo.card.domain.dto.CardDto;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.finish.CountFormatter;
import com.oplus.appdetail.model.finish.view.DynamicIconImageView;
import com.opos.cmn.biz.monitor.MonitorEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListCard extends BaseCard {

  private CardInfo listener;
  private FinishBaseBinding binding;
  private List<ResourceDto> apps;
  private int key;
  private int code;
  private CardDto card;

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
                R.layout.finish_base, viewGroup, false);
  }

  @Override
  public boolean bindData(CardDto cardDto) {
    if (binding == null || cardDto == null || !(cardDto instanceof  AppListCardDto)) {
      return false;
    }
    card = cardDto;
    apps = ((AppListCardDto) card).getApps();
    // Fewer than four apps rejects the card, because all four slots are filled unconditionally;
    // apps past the fourth stay in the list but are never shown.
    if (apps == null || apps.size() < 4) {
      return false;
    }
    key = card.getKey();
    code = card.getCode();
    binding.setData(this);
    bindAppItem(binding.primaryIcon, binding.primaryTitle, binding.text1, apps.get(0));
    bindAppItem(binding.secondaryIcon, binding.secondaryTitle, binding.text2, apps.get(1));
    bindAppItem(binding.tertiaryIcon, binding.tertiaryTitle, binding.text3, apps.get(2));
    bindAppItem(binding.quaternaryIcon, binding.quaternaryTitle, binding.text4, apps.get(3));
    return true;
  }

  private void bindAppItem(DynamicIconImageView iconView, TextView titleView, TextView infoView, ResourceDto app) {
    long downloadNum = app.getDlCount();
    // The label text is formatted from the full count before clamping, so only the plural choice
    // sees the clamped value: for 3,000,000,000 downloads the quantity becomes 2,147,483,647 while
    // the text still comes from the full count.
    String count = CountFormatter.formatCount(downloadNum);
    // the plural quantity is an int, so clamp large counts
    if (downloadNum > Integer.MAX_VALUE) {
      downloadNum = Integer.MAX_VALUE;
    }
    String downloadStr =
        infoView.getResources().getQuantityString(
            R.plurals.finish_app_download_number_v2, (int) downloadNum, count);
    infoView.setText(downloadStr);
    titleView.setText(app.getAppName());
    ImageLoadUtils.loadIconWithRadius(app, iconView, 12.0F);
  }

  @Override
  public void setBinder(CardPageInfo binder) {
    this.binder = binder;
  }

  @Override
  public List<ResourceDto> getApps2() {
    return apps;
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
   * i is a zero-based slot index, and an index at or past the list size does nothing. Reports use
   * i + 1, so the second slot reports position 2.
   */
  public void onItemClick(View view, int i) {
    if (apps == null || apps.size() <= i) {
      return;
    }
    ResourceDto app = apps.get(i);
    boolean clickButton = view instanceof Button;
    Map<String, String> ext = new HashMap<>();
    if (binder != null) {
      ext.putAll(binder.toStatMap());
    }

    ReportUtils.reportResourceExposure(app,
        clickButton,
        key,
        code,
        i + 1, ext);


    openDetail(view.getContext(), app, clickButton);

    // The ad click type is IMAGE only for an ImageView and CLICK_BUTTON for every other view, so a
    // tap on a text view is also reported as CLICK_BUTTON.
    MonitorEvent.ClickPositionType clickType =
        view instanceof ImageView ? MonitorEvent.ClickPositionType.IMAGE
            : MonitorEvent.ClickPositionType.CLICK_BUTTON;
    AdHelper.reportResourceClick(app, i + 1, clickType);
  }
}
