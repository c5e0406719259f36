// Stand-in for the maker's UI library check box (COUICheckBox): an AppCompatCheckBox that reports
// each change of its checked state to one OnStateChangeListener (state 2 checked, 0 unchecked);
// c_2 is that listener under its obfuscated name.
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int SELECT_NONE = 0;
    public static final int SELECT_ALL = 2;

    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }

    /** The state-change callback under its obfuscated name: a listener of the same change. */
    public interface c_2 extends OnStateChangeListener {
        void a(COUICheckBox checkBox, int state);

        @Override
        default void onStateChanged(COUICheckBox checkBox, int state) {
            a(checkBox, state);
        }
    }

    private OnStateChangeListener stateChangeListener;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public int getState() {
        return isChecked() ? SELECT_ALL : SELECT_NONE;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(this, getState());
            }
        }
    }
}
