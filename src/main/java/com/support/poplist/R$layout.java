/*
 * Holds layout resource ids for the popup list window, its items and its header, inflated with
 * LayoutInflater; the _compat and _with_divider variants are separate layouts.
 */
package com.support.poplist;

public final class R$layout {
    public static final int coui_popup_list_window_header_item = 2131492976;
    public static final int coui_popup_list_window_item = 2131492977;
    public static final int coui_popup_list_window_layout = 2131492978;
    public static final int coui_popup_list_window_layout_compat = 2131492979;
    public static final int coui_popup_list_window_layout_with_divider = 2131492980;

    private R$layout() {
    }
}
