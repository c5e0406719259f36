/*
 * Holds int handles for the card view's four colors, resolved through Resources or
 * ContextCompat.getColor.
 */
package com.support.cardview;

public final class R$color {
    public static final int cardview_dark_background = 2131099830;
    public static final int cardview_light_background = 2131099831;
    public static final int cardview_shadow_end_color = 2131099832;
    public static final int cardview_shadow_start_color = 2131099833;

    private R$color() {}
}
