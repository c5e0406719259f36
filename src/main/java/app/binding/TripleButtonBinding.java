/*
 * Holds a checkbox and three buttons of a button layout and also exposes them under second names.
 * btnLeft, btnRight, btnBottom and checkBox refer to the same view objects as positiveButton,
 * neutralButton, negativeButton and agreeCheckBox. The static inflate methods inflate a fixed
 * layout resource through the data binding library and cast the result to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.checkbox.COUICheckBox;

public abstract class TripleButtonBinding extends ViewDataBinding {
  @NonNull
  public final COUICheckBox agreeCheckBox;

  @NonNull
  public final COUIButton negativeButton;

  @NonNull
  public final COUIButton neutralButton;

  @NonNull
  public final COUIButton positiveButton;

  /** The guide bottom bar (GuideBottomView) names the views by their place: left, right, bottom. */
  @NonNull
  public final COUIButton btnLeft;

  @NonNull
  public final COUIButton btnRight;

  @NonNull
  public final COUIButton btnBottom;

  @NonNull
  public final COUICheckBox checkBox;

  protected TripleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      COUIButton positiveButton, COUIButton negativeButton, COUIButton neutralButton,
      COUICheckBox agreeCheckBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.agreeCheckBox = agreeCheckBox;
    // Because each alias holds the same instance, a listener or text set through either name
    // affects the one view.
    this.btnLeft = positiveButton;
    this.btnRight = neutralButton;
    this.btnBottom = negativeButton;
    this.checkBox = agreeCheckBox;
  }

  @NonNull
  public static TripleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component argument is passed through to the library; the three-argument overload supplies
   * the default component.
   */
  @NonNull
  @Deprecated
  public static TripleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (TripleButtonBinding)ViewDataBinding.inflateInternal(inflater, 2131493098, root, attachToRoot, component);
  }
}
