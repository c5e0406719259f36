/*
 * Holds int handles for the five card drawables, to be resolved through Resources or
 * ContextCompat.getDrawable into Drawable objects.
 */
package com.support.card;

public final class R$drawable {
    public static final int coui_component_card_button_bg = 2131231371;
    public static final int coui_component_card_entrance_large_bg = 2131231372;
    public static final int coui_component_card_entrance_small_bg = 2131231373;
    public static final int coui_component_card_instruction_bg = 2131231374;
    public static final int coui_component_card_instruction_divider = 2131231375;

    private R$drawable() {}
}
