package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.scrollview.COUIScrollView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUIDividerAppBarLayout;

/**
 * A screen with a toolbar, a scrolling content area, and confirm and deny buttons.
 */
public abstract class ScrollableContentBinding extends ViewDataBinding {
  @NonNull
  public final COUIDividerAppBarLayout appbar;

  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final COUIButton coUIButtonConfirm;

  @NonNull
  public final COUIButton coUIButtonDeny;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final View divider;

  @NonNull
  public final COUIToolbar toolbar;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final COUIScrollView willExtendsToolbar;

  /**
   * Arguments match by position. The two COUIButton parameters and the two trailing TextView
   * parameters can be swapped without a compile error, which would make confirm and deny trade
   * views.
   */
  protected ScrollableContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      COUIDividerAppBarLayout appbar, ConstraintLayout cl, COUIButton coUIButtonConfirm,
      COUIButton coUIButtonDeny, View divider, COUIToolbar toolbar, COUIScrollView willExtendsToolbar,
      LinearLayout content, TextView tvDesc, TextView tvMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.cl = cl;
    this.coUIButtonConfirm = coUIButtonConfirm;
    this.coUIButtonDeny = coUIButtonDeny;
    this.divider = divider;
    this.toolbar = toolbar;
    this.willExtendsToolbar = willExtendsToolbar;
    this.content = content;
    this.tvDesc = tvDesc;
    this.tvMessage = tvMessage;
  }
}
