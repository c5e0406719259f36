/*
 * Holds int handles for the button module's dimension resources, one public static final field per
 * dimension, for passing to lookups such as Resources.getDimensionPixelSize. Each field is a
 * compile-time constant, so javac copies its number into any class that reads it, and a changed
 * value here reaches those classes only after they are recompiled too.
 */
package com.support.button;

public final class R$dimen {
    public static final int coui_btn_group_small_single_text_size = 2131165475;
    public static final int coui_btn_group_small_text_size = 2131165476;
    public static final int coui_btn_group_text_size = 2131165477;
    public static final int coui_btn_padding_horizontal = 2131165480;
    public static final int coui_double_btn_margin_top = 2131165679;
    public static final int coui_double_btn_text_margin_top = 2131165680;
    public static final int coui_horizontal_btn_margin = 2131165814;
    public static final int coui_horizontal_btn_padding = 2131165815;
    public static final int coui_horizontal_single_btn_margin = 2131165816;
    public static final int coui_larger_btn_height = 2131165882;
    public static final int coui_larger_btn_width = 2131165883;
    public static final int coui_loading_btn_circle_radius = 2131165909;
    public static final int coui_loading_btn_circle_spacing = 2131165910;
    public static final int coui_medium_btn_height = 2131165947;
    public static final int coui_medium_btn_min_width = 2131165948;
    public static final int coui_medium_btn_width = 2131165949;
    public static final int coui_single_larger_window_screen = 2131166229;
    public static final int coui_small_btn_padding_horizontal = 2131166231;
    public static final int coui_small_btn_padding_victical = 2131166232;
    public static final int coui_small_single_btn_padding_horizontal = 2131166233;
    public static final int coui_three_btn_text_margin_top = 2131166416;
    public static final int coui_vertical_btn_margin_top = 2131166497;

    /**
     * The private constructor stops anyone from creating an instance, so the class serves only as
     * a namespace for its constants.
     */
    private R$dimen() {}
}
