/*
 * Holds int handles for the floating button's colors, covering the disabled, elevation and label
 * colors and the selectors for the main, secondary, translate and text colors. Each value is a
 * resource handle rather than a color; ContextCompat.getColor or getColorStateList resolves it for
 * the current theme and configuration.
 */
package com.support.floatingactionbutton;

public final class R$color {
    public static final int coui_floating_button_disabled_color = 2131100814;
    public static final int coui_floating_button_elevation_color = 2131100815;
    public static final int coui_floating_button_label_broader_color = 2131100816;
    public static final int coui_floating_button_label_ripple_color = 2131100817;
    public static final int coui_floating_button_label_text_color = 2131100818;
    public static final int coui_floating_button_label_text_color_disable = 2131100819;
    public static final int coui_floating_button_label_text_color_enable = 2131100820;
    public static final int coui_floating_button_main_button_color_selector = 2131100821;
    public static final int coui_floating_button_secondary_button_color_selector = 2131100822;
    public static final int coui_floating_button_text_color_selector = 2131100823;
    public static final int coui_floating_button_translate_button_color_selector = 2131100824;

    private R$color() {}
}
