/*
 * Maps the dimension resource names of the responsive UI package, covering grid gutters, margins
 * and paddings, to the int identifiers that Android's Resources lookups such as
 * getDimensionPixelSize take. Each member is a static final int with a literal value, so the Java
 * compiler inlines it into any class that reads it. A changed value therefore reaches only those
 * callers that are recompiled.
 */
package com.support.responsiveui;

public final class R$dimen {
    public static final int grid_card_special_padding = 2131166563;
    public static final int grid_list_special_padding = 2131166569;
    public static final int layout_grid_gutter = 2131166594;
    public static final int layout_grid_gutter_expanded = 2131166595;
    public static final int layout_grid_margin_compat_large = 2131166596;
    public static final int layout_grid_margin_compat_small = 2131166597;
    public static final int layout_grid_margin_expanded_large = 2131166598;
    public static final int layout_grid_margin_expanded_small = 2131166599;
    public static final int layout_grid_margin_large = 2131166600;
    public static final int layout_grid_margin_medium_large = 2131166601;
    public static final int layout_grid_margin_medium_small = 2131166602;
    public static final int layout_grid_margin_small = 2131166603;
    public static final int responsive_ui_extend_hierarchy_parent_width = 2131167289;
    public static final int responsive_ui_gutter = 2131167290;
    public static final int responsive_ui_gutter_half = 2131167291;
    /**
     * The half and negative variants are separate resources with their own identifiers. No code
     * here derives them from responsive_ui_gutter.
     */
    public static final int responsive_ui_gutter_half_negative = 2131167292;
    public static final int responsive_ui_gutter_negative = 2131167293;
    public static final int responsive_ui_margin_large = 2131167294;
    public static final int responsive_ui_margin_large_half = 2131167295;
    public static final int responsive_ui_margin_negative = 2131167296;
    public static final int responsive_ui_margin_negative_half = 2131167297;
    public static final int responsive_ui_margin_small = 2131167298;
    public static final int responsive_ui_margin_small_half = 2131167299;
    public static final int responsive_ui_margin_small_negative = 2131167300;
    public static final int responsive_ui_margin_small_negative_half = 2131167301;

    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * namespace for the constants.
     */
    private R$dimen() {
    }
}
