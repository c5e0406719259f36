/*
 * Compound view that inflates its row layout into itself and turns clicks into SwitchCallback
 * calls. A row click passes the switch's current checked state, and an arrow click passes the
 * arrow view. Both clicks are dropped while no listener is set. The owner sets the checked state
 * through setSwitchCheck.
 */
package com.oplus.appdetail.model.safegrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.appdetail.R;

public class RiseGuardSwitchView extends ConstraintLayout {
    private SwitchCallback callBackListener;
    public COUISwitch switchWidget;
    public View rowView;
    public ImageView arrowView;

    public RiseGuardSwitchView(Context context) {
        this(context, null);
    }

    public RiseGuardSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RiseGuardSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's views directly to this
        // ConstraintLayout, so the lookups below search its own children.
        final View _containerView = LayoutInflater.from(context).inflate(R.layout.rise_guard_view_layout, this);
        switchWidget = _containerView.findViewById(R.id.rise_guard_switch);
        rowView = _containerView.findViewById(R.id.rise_guard_contain_view);
        arrowView = _containerView.findViewById(R.id.rise_guard_tip_arrow_right);
        rowView.setOnClickListener(this::onRowClicked);
        arrowView.setOnClickListener(this::onArrowClicked);
    }

    private void onRowClicked(View view) {
        if (callBackListener != null) {
            callBackListener.onSwitchChanged(switchWidget.isChecked());
        }
    }

    private void onArrowClicked(View view) {
        if (callBackListener != null) {
            callBackListener.onArrowClick(view);
        }
    }

    public void setCallBackListener(SwitchCallback callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void setSwitchCheck(int status) {
        // Status 2 checks the switch; any other value, including 0 and 1, leaves it unchecked.
        switchWidget.setChecked(status == 2);
    }

    public interface SwitchCallback {
        void onSwitchChanged(boolean isChecked);

        void onArrowClick(View view);
    }
}
