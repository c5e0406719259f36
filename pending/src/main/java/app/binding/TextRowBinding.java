/*
 * Gives typed access to the views of an app row: an icon, name, permission, size and action text
 * views, a signature view, a scrolling summary and the layout around the name. A subclass supplies
 * the views already found and cast, and the constructor just stores each one in its public final
 * field.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.base.view.BaseIconImageView;
import com.oplus.appdetail.model.guide.ui.views.MarqueTextView;
import com.oplus.appdetail.model.guide.ui.views.PermissionTextView;

public abstract class TextRowBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView appAction;

  @NonNull
  public final BaseIconImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final LinearLayoutCompat appNameLayout;

  @NonNull
  public final TextView appPermission;

  @NonNull
  public final PermissionTextView appSign;

  @NonNull
  public final TextView appSize;

  @NonNull
  public final MarqueTextView appSummary;

  /**
   * Parameters come in a different order from the fields, so each caller must match views to
   * parameter names, not to field order.
   */
  protected TextRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MarqueTextView appSummary, LinearLayoutCompat appNameLayout, BaseIconImageView appIcon,
      TextView appName, TextView appPermission, TextView appSize, AppCompatTextView appAction,
      PermissionTextView appSign) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appSummary = appSummary;
    this.appNameLayout = appNameLayout;
    this.appIcon = appIcon;
    this.appName = appName;
    this.appPermission = appPermission;
    this.appSize = appSize;
    this.appAction = appAction;
    this.appSign = appSign;
  }
}
