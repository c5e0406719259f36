/*
 * Holds the view identifiers for findViewById lookups in the snack bar layouts.
 */
package com.support.snackbar;

public final class R$id {
    public static final int bt_notification_snack_bar = 2131296395;
    /**
     * Notification views carry notification_ in their names, as in iv_notification_snack_bar_icon.
     * They are separate from the plain iv_snack_bar_icon identifier.
     */
    public static final int iv_notification_snack_bar_close = 2131296707;
    public static final int iv_notification_snack_bar_icon = 2131296708;
    public static final int iv_snack_bar_icon = 2131296713;
    public static final int notification_snack_bar_text_layout = 2131296873;
    public static final int snack_bar = 2131297085;
    public static final int tv_snack_bar_action = 2131297268;
    public static final int tv_snack_bar_content = 2131297269;
    public static final int tv_snack_bar_sub_content = 2131297270;

    private R$id() {
    }
}
