/*
 * Holds color resource ids for popup list backgrounds, dividers, selectors, text and shadows,
 * resolved with Android color lookups such as ContextCompat.getColor; the values ascend in
 * declaration order.
 */
package com.support.poplist;

public final class R$color {
    public static final int coui_popup_list_background_color = 2131100889;
    public static final int coui_popup_list_group_divider_color = 2131100892;
    public static final int coui_popup_list_selected_text_color = 2131100895;
    /**
     * The selector colors come as separate disable, normal and pressed ids, and pressed is further
     * split into plain, _dark and _light, so each state and theme variant is its own resource.
     */
    public static final int coui_popup_list_selector_color_disable = 2131100896;
    public static final int coui_popup_list_selector_color_normal = 2131100897;
    public static final int coui_popup_list_selector_color_pressed = 2131100898;
    public static final int coui_popup_list_selector_color_pressed_dark = 2131100899;
    public static final int coui_popup_list_selector_color_pressed_light = 2131100900;
    public static final int coui_popup_list_window_item_status_icon_tint_selector = 2131100901;
    public static final int coui_popup_list_window_item_tint_selector = 2131100902;
    /**
     * Text colors follow the same pattern: disabled and normal each have a plain, a _dark and a
     * _light id, and each trio sits one apart, for example 2131100903, 2131100904 and 2131100905
     * for the disabled colors.
     */
    public static final int coui_popup_list_window_text_color_disabled = 2131100903;
    public static final int coui_popup_list_window_text_color_disabled_dark = 2131100904;
    public static final int coui_popup_list_window_text_color_disabled_light = 2131100905;
    public static final int coui_popup_list_window_text_color_light = 2131100906;
    public static final int coui_popup_list_window_text_color_normal = 2131100907;
    public static final int coui_popup_list_window_text_color_normal_dark = 2131100908;
    public static final int coui_popup_list_window_text_color_normal_light = 2131100909;
    public static final int coui_popup_list_window_text_color_selector = 2131100910;
    public static final int coui_popup_list_window_text_pressed_color = 2131100911;
    public static final int coui_popup_outline_spot_shadow_color = 2131100912;
    public static final int coui_popup_outline_spot_shadow_color_touch_search = 2131100913;

    private R$color() {
    }
}
