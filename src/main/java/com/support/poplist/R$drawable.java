/*
 * Holds drawable resource ids for popup and dropdown backgrounds, the list selector, the divider,
 * and the menu checkbox icon with its _selected variant, each obtained with Android drawable
 * lookups such as ContextCompat.getDrawable.
 */
package com.support.poplist;

public final class R$drawable {
    public static final int coui_auto_complete_popup_window_background = 2131231319;
    public static final int coui_divider_popuplist = 2131231385;
    public static final int coui_free_bottom_alert_poplist_background = 2131231400;
    public static final int coui_menu_dropdown_panel = 2131231435;
    public static final int coui_menu_ic_checkbox = 2131231439;
    public static final int coui_menu_ic_checkbox_selected = 2131231440;
    public static final int coui_popup_list_selector = 2131231459;
    public static final int coui_popup_window_background = 2131231460;
    public static final int coui_popup_window_bg = 2131231461;

    private R$drawable() {
    }
}
