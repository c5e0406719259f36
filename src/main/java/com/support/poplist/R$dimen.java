/*
 * Holds dimension resource ids for popup list windows and sub action menus: offsets, divider and
 * padding sizes, item and window widths and heights, margins, and overlaps between a main menu and
 * its sub menu. Each value is only a key; the pixel size comes from Resources, for instance
 * getDimensionPixelSize or getDimensionPixelOffset, and depends on the configuration the resources
 * are read under. As static final int literals, they are copied into every class that uses them
 * when that class is compiled.
 */
package com.support.poplist;

public final class R$dimen {
    /**
     * The horizontal_off and vertical_off pair are neighbouring ids, 2131165899 and 2131165900,
     * looked up independently for the two axes.
     */
    public static final int coui_list_popupwindow_horizontal_off = 2131165899;
    public static final int coui_list_popupwindow_vertical_off = 2131165900;
    public static final int coui_popup_list_default_divider_margin_horizontal = 2131166005;
    public static final int coui_popup_list_default_divider_margin_start_with_icon = 2131166006;
    public static final int coui_popup_list_divider_height = 2131166007;
    public static final int coui_popup_list_fading_edge_length = 2131166008;
    public static final int coui_popup_list_group_divider_height = 2131166009;
    public static final int coui_popup_list_operateicon_margin_start = 2131166010;
    public static final int coui_popup_list_padding_vertical = 2131166011;
    public static final int coui_popup_list_reddot_margin_start = 2131166012;
    public static final int coui_popup_list_window_arrow_height = 2131166013;
    public static final int coui_popup_list_window_arrow_width = 2131166014;
    public static final int coui_popup_list_window_bottom_navigation_bar_margin = 2131166015;
    public static final int coui_popup_list_window_checkbox_height = 2131166016;
    public static final int coui_popup_list_window_checkbox_width = 2131166017;
    /**
     * content_min_width_with_checkbox is a resource distinct from
     * coui_popup_list_window_min_width. This class holds no rule for which one applies, so that
     * choice lies with the code that reads them.
     */
    public static final int coui_popup_list_window_content_min_width_with_checkbox = 2131166018;
    public static final int coui_popup_list_window_content_radius = 2131166019;
    public static final int coui_popup_list_window_default_vertical_gap_to_anchor = 2131166020;
    public static final int coui_popup_list_window_fade_edge_length = 2131166021;
    public static final int coui_popup_list_window_header_item_min_height = 2131166022;
    /**
     * The main-and-sub-menu overlap comes as two ids, this horizontal one and a vertical one
     * further down, read separately for each axis.
     */
    public static final int coui_popup_list_window_horizontal_overlap_between_main_and_sub_menu = 2131166023;
    public static final int coui_popup_list_window_item_checkbox_margin_end = 2131166024;
    public static final int coui_popup_list_window_item_icon_extra_width = 2131166025;
    public static final int coui_popup_list_window_item_icon_margin_left = 2131166026;
    public static final int coui_popup_list_window_item_icon_margin_right = 2131166027;
    public static final int coui_popup_list_window_item_max_width = 2131166028;
    public static final int coui_popup_list_window_item_min_height = 2131166029;
    public static final int coui_popup_list_window_item_padding_top_and_bottom = 2131166030;
    public static final int coui_popup_list_window_item_title_margin_left = 2131166031;
    public static final int coui_popup_list_window_item_title_margin_right = 2131166032;
    public static final int coui_popup_list_window_item_title_margin_with_no_icon = 2131166033;
    public static final int coui_popup_list_window_item_title_text_size = 2131166034;
    public static final int coui_popup_list_window_main_menu_shrink_width = 2131166035;
    /**
     * margin_bottom and margin_bottom_new are separate ids one apart, 2131166036 and 2131166037.
     * Switching a caller from one to the other changes which resource it reads, not how it reads
     * it.
     */
    public static final int coui_popup_list_window_margin_bottom = 2131166036;
    public static final int coui_popup_list_window_margin_bottom_new = 2131166037;
    public static final int coui_popup_list_window_margin_horizontal = 2131166038;
    public static final int coui_popup_list_window_margin_top = 2131166039;
    public static final int coui_popup_list_window_max_width = 2131166040;
    public static final int coui_popup_list_window_min_gap_to_top = 2131166041;
    public static final int coui_popup_list_window_min_width = 2131166042;
    /**
     * This is a single dimension id like the others; any comparison with a window height is left
     * to the code that reads it.
     */
    public static final int coui_popup_list_window_min_window_height_to_apply_vertical_barrier = 2131166043;
    public static final int coui_popup_list_window_red_dot_margin_end = 2131166044;
    public static final int coui_popup_list_window_red_dot_margin_start = 2131166045;
    public static final int coui_popup_list_window_scrollbar_vertical_padding = 2131166046;
    public static final int coui_popup_list_window_top_status_bar_margin = 2131166047;
    public static final int coui_popup_list_window_vertical_overlap_between_main_and_sub_menu = 2131166048;
    public static final int coui_popup_list_window_width_with_icon = 2131166049;
    /**
     * The two margin_type entries, navigation and toolbar, are consecutive ids, 2131166050 and
     * 2131166051, each its own margin resource.
     */
    public static final int coui_poup_list_margin_type_navigation = 2131166050;
    public static final int coui_poup_list_margin_type_toolbar = 2131166051;
    /**
     * The four sub action menu ids run consecutively from 2131166362 to 2131166365; rtl_offset is
     * a separate resource, not derived from the overlay offsets.
     */
    public static final int coui_sub_action_menu_offset_top = 2131166362;
    public static final int coui_sub_action_menu_overlay_offset_x = 2131166363;
    public static final int coui_sub_action_menu_overlay_offset_y = 2131166364;
    public static final int coui_sub_action_menu_rtl_offset = 2131166365;

    private R$dimen() {
    }
}
