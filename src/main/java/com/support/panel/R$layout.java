/*
 * Holds layout resource ids passed to inflation, for example LayoutInflater.inflate or
 * setContentView. The _max_height and _tiny variants are separate layouts, chosen by which id is
 * passed.
 */
package com.support.panel;

public final class R$layout {
    public static final int coui_bottom_sheet_dialog = 2131492918;
    public static final int coui_bottom_sheet_dialog_max_height = 2131492919;
    public static final int coui_list_bottom_sheet_dialog_layout = 2131492959;
    public static final int coui_panel_layout = 2131492972;
    public static final int coui_panel_view_layout = 2131492973;
    public static final int coui_panel_view_layout_tiny = 2131492974;
    public static final int design_bottom_sheet_dialog = 2131493054;

    private R$layout() {
    }
}
