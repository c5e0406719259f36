/*
 * Lists the dimension resource ids for panel and bottom-sheet sizes, margins, paddings and
 * offsets. A caller turns one into pixels through Resources methods such as getDimensionPixelSize,
 * so a constant carries no size itself, only the key to one. Because they are static final int
 * literals, any class that references them inlines the value when it is compiled.
 */
package com.support.panel;

public final class R$dimen {
    public static final int coui_bottom_sheet_bg_bottom_corner_radius = 2131165451;
    public static final int coui_bottom_sheet_bg_top_corner_radius = 2131165452;
    public static final int coui_bottom_sheet_content_horizontal_padding_with_card = 2131165453;
    public static final int coui_bottom_sheet_dialog_elevation = 2131165454;
    /**
     * Like every constant here, this is an id, not a length: its value says nothing about the
     * threshold size, which must be read through Resources.
     */
    public static final int coui_bottom_sheet_ime_half_threshold = 2131165458;
    public static final int coui_bottom_sheet_margin_bottom_default = 2131165459;
    /**
     * The smallland and with_navigationbar entries have separate ids beside margin_bottom_default.
     * Choosing among them comes down to which constant is passed, since this class holds no
     * selection logic.
     */
    public static final int coui_bottom_sheet_margin_bottom_smallland_default = 2131165460;
    public static final int coui_bottom_sheet_margin_bottom_with_navigationbar = 2131165461;
    public static final int coui_bottom_sheet_margin_top_default = 2131165462;
    public static final int coui_bottom_sheet_margin_vertical_without_status_bar = 2131165463;
    public static final int coui_handle_bottom_sheet_margin_top_default = 2131165786;
    public static final int coui_panel_bar_height = 2131165974;
    public static final int coui_panel_bar_margin_top = 2131165975;
    public static final int coui_panel_bar_total_width = 2131165976;
    public static final int coui_panel_bar_width = 2131165977;
    public static final int coui_panel_bottom_bar_padding_bottom = 2131165978;
    public static final int coui_panel_bottom_bar_padding_top = 2131165979;
    public static final int coui_panel_bottom_button_vertical_padding = 2131165980;
    public static final int coui_panel_default_peek_height = 2131165981;
    public static final int coui_panel_default_peek_height_in_gesture = 2131165982;
    public static final int coui_panel_drag_bar_max_offset = 2131165983;
    public static final int coui_panel_drag_view_height = 2131165984;
    public static final int coui_panel_drag_view_hide_height = 2131165985;
    public static final int coui_panel_drag_view_padding_horizontal = 2131165986;
    public static final int coui_panel_drag_view_padding_vertical = 2131165987;
    public static final int coui_panel_drag_view_shadow_height = 2131165988;
    public static final int coui_panel_drag_view_shadow_margin_top = 2131165989;
    public static final int coui_panel_drag_view_shadow_width = 2131165990;
    public static final int coui_panel_drag_view_width = 2131165991;
    public static final int coui_panel_full_screen_padding_top = 2131165992;
    public static final int coui_panel_max_height = 2131165993;
    /**
     * Each _tiny_screen entry is its own id next to the plain one; for example,
     * coui_panel_max_height and coui_panel_max_height_tiny_screen differ by one. They are separate
     * resources, not a scaled copy of each other.
     */
    public static final int coui_panel_max_height_tiny_screen = 2131165994;
    public static final int coui_panel_min_padding_top = 2131165995;
    public static final int coui_panel_min_padding_top_tiny_screen = 2131165996;
    public static final int coui_panel_normal_padding_top = 2131165997;
    public static final int coui_panel_normal_padding_top_tiny_screen = 2131165998;
    public static final int coui_panel_over_max_height_tiny_screen = 2131165999;
    public static final int coui_panel_pull_up_max_offset = 2131166000;

    private R$dimen() {
    }
}
