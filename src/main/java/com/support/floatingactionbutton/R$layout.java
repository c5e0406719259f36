/*
 * Holds the handle of the floating button's label layout.
 */
package com.support.floatingactionbutton;

public final class R$layout {
    public static final int coui_floating_button_item_label = 2131492951;

    private R$layout() {}
}
