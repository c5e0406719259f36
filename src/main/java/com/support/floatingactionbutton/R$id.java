/*
 * Holds the four view ids used to find the main button, child button and label views.
 */
package com.support.floatingactionbutton;

public final class R$id {
    public static final int coui_floating_button_child_fab = 2131296482;
    public static final int coui_floating_button_label = 2131296483;
    public static final int coui_floating_button_label_container = 2131296484;
    public static final int coui_floating_button_main_fab = 2131296485;

    private R$id() {}
}
