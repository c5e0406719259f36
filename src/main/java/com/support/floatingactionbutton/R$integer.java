/*
 * Holds the integer resource handle for the label text's line limit.
 */
package com.support.floatingactionbutton;

public final class R$integer {
    public static final int coui_floating_button_item_label_label_text_max_line = 2131361813;

    private R$integer() {}
}
