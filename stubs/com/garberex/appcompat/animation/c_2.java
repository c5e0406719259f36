// Stand-in for the maker's UI library move-ease interpolator (obfuscated com.garberex.appcompat.animation.c_2):
// an ease-out cubic Bezier curve over the platform PathInterpolator.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class c_2 extends PathInterpolator {
    public c_2() {
        super(0.3f, 0f, 0.1f, 1f);
    }
}
