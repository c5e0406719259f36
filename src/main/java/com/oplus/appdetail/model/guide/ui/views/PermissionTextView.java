/*
 * Text view that behaves as an AppCompatTextView and also holds a Listener set through
 * setListener; the Listener interface declares no methods.
 */
package com.oplus.appdetail.model.guide.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class PermissionTextView extends AppCompatTextView {


  public PermissionTextView(@NonNull Context context) {
    this(context, null);

  }

  public interface Listener {

  }

  private Listener listener;

  public void setListener(
      Listener listener) {
    this.listener = listener;
  }

  /**
   * There is no three-argument constructor, so the one-argument constructor goes through here with
   * null attributes.
   */
  public PermissionTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);


  }

}
