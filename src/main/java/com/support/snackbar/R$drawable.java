/*
 * Holds the identifiers of the drawable resources for menu icons, the snack bar background, the
 * menu item cover and the notification close control.
 */
package com.support.snackbar;

public final class R$drawable {
    /**
     * Each menu icon has a base, a _disable and a _normal entry. These are three separate
     * identifiers, such as 2131231436, 2131231437 and 2131231438 for cancel.
     */
    public static final int coui_menu_ic_cancel = 2131231436;
    public static final int coui_menu_ic_cancel_disable = 2131231437;
    public static final int coui_menu_ic_cancel_normal = 2131231438;
    public static final int coui_menu_ic_save = 2131231441;
    public static final int coui_menu_ic_save_disable = 2131231442;
    public static final int coui_menu_ic_save_normal = 2131231443;
    public static final int coui_snack_bar_background = 2131231504;
    public static final int coui_support_menu_item_cover = 2131231513;
    public static final int notification_snackbar_close = 2131231689;

    private R$drawable() {
    }
}
