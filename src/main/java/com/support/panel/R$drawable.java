/*
 * Holds drawable resource ids, the keys given to Android drawable lookups such as
 * ContextCompat.getDrawable or View.setBackgroundResource.
 */
package com.support.panel;

public final class R$drawable {
    public static final int coui_panel_bg_with_shadow = 2131231448;
    public static final int coui_panel_bg_without_shadow = 2131231449;
    public static final int coui_panel_drag_view = 2131231450;
    public static final int coui_panel_nine_patch_bg_with_shadow = 2131231453;
    public static final int coui_pannel_press_shadow_bg = 2131231454;

    private R$drawable() {
    }
}
