/*
 * Keeps typed references to the button-bar layout, title panel, container and three dividers of a
 * button panel. A subclass finds and casts these views and passes them to the constructor, which
 * stores each one in a public final field.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class ButtonPanelBinding extends ViewDataBinding {
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final LinearLayoutCompat buttonBar;

  @NonNull
  public final View container;

  @NonNull
  public final RelativeLayout coui_title_parent_panel;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final View topDivider;

  /**
   * Argument order differs from field order, so match views to parameter names.
   */
  protected ButtonPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomDivider, View container, RelativeLayout coui_title_parent_panel,
      View footerDivider, LinearLayoutCompat buttonBar, View topDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomDivider = bottomDivider;
    this.container = container;
    this.coui_title_parent_panel = coui_title_parent_panel;
    this.footerDivider = footerDivider;
    this.buttonBar = buttonBar;
    this.topDivider = topDivider;
  }
}
