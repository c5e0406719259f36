/*
 * A bottom bar that inflates a layout holding a hint text and a start button into itself, then
 * sets the button label from a numeric safeguard status. Every constructor ends in the
 * three-argument one, which inflates the views, so both public fields are set once construction
 * returns. Callers then use setSafeGuardStatus to pick the label.
 */
package com.oplus.appdetail.model.safegrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.appdetail.R;

import textutil.TextViewHelper;
import uiutil.NightModeUtil;

public class GradeControlBottom extends LinearLayout {

    public TextView mHintView;
    public COUIButton mStartButton;

    private void initViews() {
        // Inflating with this as the root attaches the layout's views to this bar, so findViewById
        // on the result finds them.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.activity_safe_grade_control_bottom, this);
        mStartButton = root.findViewById(R.id.start_btn);
        mStartButton.setNeedLimitMaxWidth(true);
        mHintView = root.findViewById(R.id.hint);
        TextViewHelper.applyStyle(mHintView);
        // the bottom background is only set outside night mode
        if (!NightModeUtil.isNightMode(getContext())) {
            setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.safe_grade_bottom_bg, getContext().getTheme()));
        }
    }

    /**
     * Any positive status selects the opened label; zero and negative values, for example -1, fall
     * back to the start label.
     */
    private void setBottomText(int safeGuardStatus) {
        if (safeGuardStatus > 0) {
            mStartButton.setText(R.string.safe_guard_is_opened);
        } else {
            mStartButton.setText(R.string.safe_guard_start_btn);
        }
    }

    public GradeControlBottom(Context context) {
        this(context, null);
    }

    public GradeControlBottom(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeControlBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setSafeGuardStatus(int safeGuardStatus) {
        setBottomText(safeGuardStatus);
    }
}
