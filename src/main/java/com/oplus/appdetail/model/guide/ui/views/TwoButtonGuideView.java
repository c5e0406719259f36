/*
 * Two-button variant of the bottom bar. It hides the third button, relabels the first two, and
 * rewires the constraints so the cancel button sits at the start and the allow button at the end,
 * linked to each other. The outer margins come from one dimension and the gap between the buttons
 * from another. Clicks on the second button go to onThirdButtonClick, so the listener's second
 * callback is never called by this view.
 */
package com.oplus.appdetail.model.guide.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.oplus.appdetail.R;

public class TwoButtonGuideView extends BottomGuideThreeButtonView {

  public TwoButtonGuideView(@NonNull Context context) {
    this(context, null);
  }

  public TwoButtonGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TwoButtonGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTwoButtons();
  }

  /**
   * Runs after the super constructor has found the buttons, so the fields are non-null here when
   * the layout has those ids. getText keeps any styling in the first label.
   */
  private void initTwoButtons() {
    firstButton.setText(getResources().getText(2131886114));
    secondButton.setText(getResources().getString(2131886112));
    thirdButton.setVisibility(GONE);
    layoutButtons();
  }

  private void layoutButtons() {
    ConstraintSet constraintSet = new ConstraintSet();
    ConstraintLayout cl = findViewById(R.id.cl_btn);
    // Cloning copies the current constraints of cl_btn, so only the connections set below change;
    // both buttons must be direct children of that layout for applyTo to place them.
    constraintSet.clone(cl);

    // Allow is tied to the parent's end with the outer margin and its start to cancel's end with
    // the gap; cancel mirrors this at the parent's start, and the mutual links form a horizontal
    // chain.
    constraintSet.connect(R.id.btn_allow, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getContext().getResources().getDimensionPixelOffset(2131167556));
    constraintSet.connect(R.id.btn_allow, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
    constraintSet.connect(R.id.btn_allow, ConstraintSet.START, R.id.btn_cancel, ConstraintSet.END, getContext().getResources().getDimensionPixelOffset(2131167530));
    constraintSet.connect(R.id.btn_cancel, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getContext().getResources().getDimensionPixelOffset(2131167556));
    constraintSet.connect(R.id.btn_cancel, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
    constraintSet.connect(R.id.btn_cancel, ConstraintSet.END, R.id.btn_allow, ConstraintSet.START, getContext().getResources().getDimensionPixelOffset(2131167530));

    constraintSet.applyTo(cl);
  }

  /**
   * Does not call super, so the listener field stays unset and the hidden third button keeps no
   * new binding; a null listener still leaves earlier bindings in place.
   */
  @Override
  public void setButtonListener(ButtonClickListener listener) {
    if (listener == null) {
      return;
    }
    bindThrottledClick(firstButton, listener::onFirstButtonClick);
    bindThrottledClick(secondButton, listener::onThirdButtonClick);
  }


}
