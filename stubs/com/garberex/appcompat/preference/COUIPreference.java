// Stand-in for the maker's UI library preference (COUIPreference): an AndroidX Preference with an
// "assignment" text shown at the row's end (in the widget frame). The obfuscated members the code
// calls are kept: J0/T visible, D0 click listener, C0 change listener, I0/F0 summary,
// S0 assignment text, T0 assignment colour, U0 the divider under the row.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {
    private CharSequence assignment;
    private int assignmentColor;
    private boolean dividerVisible = true;

    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void J0(boolean visible) {
        setVisible(visible);
    }

    public boolean T() {
        return isVisible();
    }

    public void D0(OnPreferenceClickListener listener) {
        setOnPreferenceClickListener(listener);
    }

    public void C0(OnPreferenceChangeListener listener) {
        setOnPreferenceChangeListener(listener);
    }

    public void I0(CharSequence summary) {
        setSummary(summary);
    }

    public void F0(CharSequence summary) {
        setSummary(summary);
    }

    /** the text at the row's end */
    public void S0(CharSequence text) {
        assignment = text;
        notifyChanged();
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    /** shows or hides the divider under the row */
    public void U0(boolean visible) {
        dividerVisible = visible;
        notifyChanged();
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public void T0(int color) {
        assignmentColor = color;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedBelow(dividerVisible);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) frame;
        TextView text = group.findViewWithTag("coui_assignment");
        if (text == null) {
            text = new TextView(getContext());
            text.setTag("coui_assignment");
            group.addView(text);
        }
        group.setVisibility(assignment == null ? (group.getChildCount() > 1 ? View.VISIBLE : View.GONE) : View.VISIBLE);
        text.setText(assignment);
        text.setVisibility(assignment == null ? View.GONE : View.VISIBLE);
        if (assignmentColor != 0) {
            text.setTextColor(assignmentColor);
        }
    }
}
