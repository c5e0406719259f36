/*
 * Holds the view ids used to find views in inflated panel and bottom-sheet layouts, typically
 * through findViewById. That lookup returns null when the inflated hierarchy has no view with the
 * id, so a caller must pair each id with a layout that declares it.
 */
package com.support.panel;

public final class R$id {
    public static final int bottom_bar = 2131296385;
    public static final int bottom_sheet_dialog = 2131296389;
    public static final int bottom_sheet_toolbar = 2131296390;
    public static final int container = 2131296463;
    public static final int coordinator = 2131296473;
    /**
     * The two divider ids differ only by suffix and are one apart in value; each must be looked up
     * separately.
     */
    public static final int coui_dialog_button_divider_1 = 2131296479;
    public static final int coui_dialog_button_divider_2 = 2131296480;
    public static final int coui_draggable_vertical_linear_layout = 2131296481;
    public static final int coui_panel_content_layout = 2131296493;
    public static final int divider_line = 2131296556;
    public static final int drag_img = 2131296565;
    public static final int drag_layout = 2131296566;
    public static final int first_panel_container = 2131296601;
    public static final int panel_container = 2131296910;
    public static final int panel_content = 2131296911;
    public static final int panel_content_wrapper = 2131296912;
    public static final int panel_drag_bar = 2131296913;
    public static final int panel_outside = 2131296915;
    public static final int select_dialog_listview = 2131297052;
    public static final int title_view_container = 2131297199;
    public static final int toolbar = 2131297201;
    public static final int touch_outside = 2131297205;
    public static final int tv_drag_press_bg = 2131297231;

    private R$id() {
    }
}
