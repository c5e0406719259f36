/*
 * Holds the views of a panel layout with an animation view, a button bar, a tips layout, a title
 * panel, a container and three dividers. The protected constructor only stores what a subclass
 * passes in; afterwards the fields are final and callers read them directly.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;

public abstract class AnimatedPanelBinding extends ViewDataBinding {
  @NonNull
  public final EffectiveAnimationView animationView;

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
  public final LinearLayoutCompat tipsLayout;

  @NonNull
  public final View topDivider;

  /**
   * Arguments are not in field order, so the subclass must pass each view in the position of its
   * named parameter.
   */
  protected AnimatedPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomDivider, View container, RelativeLayout coui_title_parent_panel,
      View footerDivider, LinearLayoutCompat buttonBar, EffectiveAnimationView animationView,
      LinearLayoutCompat tipsLayout, View topDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomDivider = bottomDivider;
    this.container = container;
    this.coui_title_parent_panel = coui_title_parent_panel;
    this.footerDivider = footerDivider;
    this.buttonBar = buttonBar;
    this.animationView = animationView;
    this.tipsLayout = tipsLayout;
    this.topDivider = topDivider;
  }
}
