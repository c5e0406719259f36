/*
 * Holds int handles for the floating button's dimensions: button sizes, label text margins, size
 * and maximum width, item margins, stroke width, elevations and press depth. Each number is a
 * handle for Resources.getDimensionPixelSize, not a pixel count. The constants are inlined into
 * the classes that read them, so a changed value takes effect there only after recompiling.
 */
package com.support.floatingactionbutton;

public final class R$dimen {
    public static final int coui_floating_button_close_elevation = 2131165726;
    public static final int coui_floating_button_fab_mini_size = 2131165727;
    public static final int coui_floating_button_fab_normal_size = 2131165728;
    public static final int coui_floating_button_fab_side_margin = 2131165729;
    public static final int coui_floating_button_item_first_bottom_margin = 2131165730;
    public static final int coui_floating_button_item_label_background_radius = 2131165731;
    public static final int coui_floating_button_item_label_label_text_margin_bottom = 2131165732;
    public static final int coui_floating_button_item_label_label_text_margin_end = 2131165733;
    public static final int coui_floating_button_item_label_label_text_margin_start = 2131165734;
    public static final int coui_floating_button_item_label_label_text_margin_top = 2131165735;
    public static final int coui_floating_button_item_label_label_text_max_width = 2131165736;
    public static final int coui_floating_button_item_label_label_text_size = 2131165737;
    public static final int coui_floating_button_item_normal_bottom_margin = 2131165738;
    public static final int coui_floating_button_item_stroke_width = 2131165739;
    public static final int coui_floating_button_large_size = 2131165740;
    public static final int coui_floating_button_normal_size = 2131165741;
    public static final int coui_floating_button_open_elevation = 2131165742;
    public static final int coui_floating_button_press_z = 2131165743;
    public static final int coui_floating_button_size = 2131165744;

    /**
     * The private constructor keeps the class from being created; it only groups constants.
     */
    private R$dimen() {}
}
