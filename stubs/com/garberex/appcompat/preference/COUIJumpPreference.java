// Stand-in for the maker's UI library jump preference (COUIJumpPreference): a COUIPreference row
// that opens something when clicked (the assignment text shows its current state).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIJumpPreference extends COUIPreference {
    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
