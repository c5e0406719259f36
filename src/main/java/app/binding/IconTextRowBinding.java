/*
 * Exposes the views of an app info row (an icon, several text views, a sign image and a divider)
 * as public final fields, plus getters that return some of these same views under other names. The
 * static inflate methods inflate a fixed layout resource through the data binding library and cast
 * the result to this type. The three-argument form passes the library's default component to the
 * four-argument form.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.base.view.BaseIconImageView;

public abstract class IconTextRowBinding extends ViewDataBinding {
  @NonNull
  public final BaseIconImageView appIcon;

  @NonNull
  public final ImageView appSign;

  @NonNull
  public final TextView appSize;

  @NonNull
  public final TextView appTime;

  @NonNull
  public final View appToggleDivider;

  @NonNull
  public final TextView appTs;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView appVersionKey;

  @NonNull
  public final TextView appVersionValue;

  /**
   * Parameter order differs from field order; each view is stored under the field of the same
   * name.
   */
  protected IconTextRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BaseIconImageView appIcon, TextView appSize, TextView appTime, TextView appTs,
      TextView appVersion, ImageView appSign, View appToggleDivider, TextView appVersionKey,
      TextView appVersionValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appIcon = appIcon;
    this.appSize = appSize;
    this.appTime = appTime;
    this.appTs = appTs;
    this.appVersion = appVersion;
    this.appSign = appSign;
    this.appToggleDivider = appToggleDivider;
    this.appVersionKey = appVersionKey;
    this.appVersionValue = appVersionValue;
  }

  /**
   * The names HeaderAppInfoView reads the row's views under: app name, size, version, source line,
   * risk/approve detail text, its badge and the approve-install link.
   */
  public TextView getTitleView() {
    return appTs;
  }

  public TextView getSizeView() {
    return appSize;
  }

  public TextView getExtraView() {
    return appVersion;
  }

  public TextView getDateView() {
    return appTime;
  }

  public TextView getDetailView() {
    return appVersionValue;
  }

  public ImageView getBadgeImage() {
    return appSign;
  }

  public View getApproveEntryView() {
    return appToggleDivider;
  }

  /**
   * Returns the binding for a newly inflated row; root supplies layout parameters and, when
   * attachToRoot is true, becomes the row's parent.
   */
  @NonNull
  public static IconTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IconTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast assumes the layout resource is bound to this class; the library chooses which
    // implementation to create.
    return (IconTextRowBinding)ViewDataBinding.inflateInternal(inflater, 2131493101, root, attachToRoot, component);
  }
}
