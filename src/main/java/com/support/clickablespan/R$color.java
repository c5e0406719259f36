/*
 * Holds int handles for the four colors of the clickable text span, covering the normal, disabled,
 * pressed and selected states.
 */
package com.support.clickablespan;

public final class R$color {
    public static final int coui_clickable_text_color = 2131100344;
    public static final int coui_clickable_text_color_disabled = 2131100345;
    public static final int coui_clickable_text_color_pressed = 2131100346;
    public static final int coui_clickable_text_color_selected = 2131100347;

    private R$color() {}
}
