// Stand-in for the maker's UI library ease interpolator (obfuscated com.garberex.appcompat.animation.f_2,
// used for the guide's fade-ins and the depth scan card's growth): a standard ease-in-out cubic Bezier
// curve over the platform PathInterpolator.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class f_2 extends PathInterpolator {
    public f_2() {
        super(0.33f, 0f, 0.67f, 1f);
    }
}
