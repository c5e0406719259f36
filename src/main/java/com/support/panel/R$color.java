/*
 * Maps color resource names to the int ids passed to Android color lookups such as
 * Resources.getColor or ContextCompat.getColor; the values ascend in declaration order.
 */
package com.support.panel;

public final class R$color {
    public static final int coui_panel_bar_view_color = 2131100878;
    public static final int coui_panel_drag_view_color = 2131100879;
    /**
     * The _dark and _light variants have their own ids, apart from the base
     * coui_panel_drag_view_color, so a caller picks a variant by choosing the constant, not by
     * passing a mode flag.
     */
    public static final int coui_panel_drag_view_color_dark = 2131100880;
    public static final int coui_panel_drag_view_color_light = 2131100881;
    public static final int coui_panel_follow_hand_spot_shadow_color = 2131100882;
    public static final int coui_panel_layout_tint_dark = 2131100883;
    public static final int coui_panel_layout_with_shadow_tint = 2131100884;
    public static final int coui_panel_layout_with_shadow_tint_dark = 2131100885;
    public static final int coui_panel_layout_with_shadow_tint_light = 2131100886;
    public static final int coui_panel_navigation_bar_color = 2131100887;
    public static final int coui_panel_navigation_bar_color_dark = 2131100888;

    private R$color() {
    }
}
