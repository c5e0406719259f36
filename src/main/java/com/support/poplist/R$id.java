/*
 * Holds view ids for the popup list, its wrapper, and the title, description, icon, state icon and
 * hint views of each item, found with findViewById, which returns null when the searched hierarchy
 * lacks that id.
 */
package com.support.poplist;

public final class R$id {
    public static final int canvasClip = 2131296417;
    public static final int coui_popup_list_view = 2131296494;
    public static final int coui_popup_wrapper = 2131296495;
    public static final int outlineClip = 2131296900;
    public static final int popup_list_window_header_item_title = 2131296936;
    public static final int popup_list_window_item_description = 2131296937;
    public static final int popup_list_window_item_hint_end_gap = 2131296938;
    public static final int popup_list_window_item_hint_layout = 2131296939;
    public static final int popup_list_window_item_icon = 2131296940;
    public static final int popup_list_window_item_state_icon = 2131296941;
    public static final int popup_list_window_item_title = 2131296942;
    public static final int popup_list_window_item_title_end_gap = 2131296943;
    public static final int selected = 2131297054;

    private R$id() {
    }
}
