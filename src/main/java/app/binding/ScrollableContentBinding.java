/*
 * Gives typed access to the views of a screen inside a root constraint layout: an app bar, a
 * toolbar, a scroll view, a content layout, two labels, a divider, and positive and negative
 * buttons. A subclass locates and casts the views and hands them to the protected constructor,
 * which stores them in public final fields for callers.
 */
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

public abstract class ScrollableContentBinding extends ViewDataBinding {
  @NonNull
  public final COUIDividerAppBarLayout appbar;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final COUIButton positiveButton;

  @NonNull
  public final COUIButton negativeButton;

  @NonNull
  public final LinearLayout contentLinear;

  @NonNull
  public final View divider;

  @NonNull
  public final COUIToolbar toolbar;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final COUIScrollView willExtendsToolbar;

  /**
   * The parameter order differs from the field order, so a subclass must match each view to its
   * parameter name; swapping the two COUIButton or the two TextView arguments still compiles but
   * swaps the views.
   */
  protected ScrollableContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      COUIDividerAppBarLayout appbar, ConstraintLayout rootContainer, COUIButton positiveButton,
      COUIButton negativeButton, View divider, COUIToolbar toolbar, COUIScrollView willExtendsToolbar,
      LinearLayout contentLinear, TextView firstLabel, TextView secondLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.rootContainer = rootContainer;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.divider = divider;
    this.toolbar = toolbar;
    this.willExtendsToolbar = willExtendsToolbar;
    this.contentLinear = contentLinear;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
  }
}
