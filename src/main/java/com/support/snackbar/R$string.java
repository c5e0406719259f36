/*
 * Holds the identifier of the one string resource in this package.
 */
package com.support.snackbar;

public final class R$string {
    public static final int coui_notification_close_button_description = 2131886244;

    private R$string() {
    }
}
