/*
 * Lists four layout resources: an item layout and a show layout, each in plain and notification
 * form, for inflation by identifier.
 */
package com.support.snackbar;

public final class R$layout {
    public static final int coui_notification_snack_bar_item = 2131492967;
    public static final int coui_notification_snack_bar_show_layout = 2131492968;
    public static final int coui_snack_bar_item = 2131493037;
    public static final int coui_snack_bar_show_layout = 2131493038;

    private R$layout() {
    }
}
