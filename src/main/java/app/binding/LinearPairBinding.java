/*
 * Holds two text views and two linear layouts of a button row (an outer button layout and a
 * sub-layout) as public final fields, which the constructor sets once from views a subclass has
 * found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LinearPairBinding extends ViewDataBinding {
  @NonNull
  public final TextView appAsTextView;

  @NonNull
  public final TextView appBtTextView;

  @NonNull
  public final LinearLayout appButtonLayout;

  @NonNull
  public final LinearLayout appButtonSubLayout;

  /**
   * Arguments arrive in a different order from the fields.
   */
  protected LinearPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout appButtonLayout, TextView appAsTextView, TextView appBtTextView,
      LinearLayout appButtonSubLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appButtonLayout = appButtonLayout;
    this.appAsTextView = appAsTextView;
    this.appBtTextView = appBtTextView;
    this.appButtonSubLayout = appButtonSubLayout;
  }
}
