/*
 * Lists the identifiers of the color resources in the snack bar package. These cover the bar
 * background and its shadow, the action text states, menu text colors and an icon tint.
 */
package com.support.snackbar;

public final class R$color {
    public static final int coui_menu_icon_color = 2131100869;
    public static final int coui_snack_bar_action_text_color = 2131100993;
    public static final int coui_snack_bar_action_text_disable = 2131100994;
    public static final int coui_snack_bar_action_text_enable = 2131100995;
    public static final int coui_snack_bar_action_text_selector = 2131100996;
    /**
     * This coui_snack_bar_background is a color identifier. It is distinct from the drawable of
     * the same name in R$drawable, whose value is 2131231504.
     */
    public static final int coui_snack_bar_background = 2131100997;
    public static final int coui_snack_bar_background_color = 2131100998;
    public static final int coui_snack_bar_background_shadow_color = 2131100999;
    public static final int coui_support_menu_textcolor_normal = 2131101007;
    public static final int coui_support_menu_textcolor_select = 2131101008;
    public static final int icon_tint = 2131101093;

    private R$color() {
    }
}
