/*
 * Holds the int resource identifiers of the two color resources in the responsive UI package.
 */
package com.support.responsiveui;

public final class R$color {
    public static final int responsive_ui_column_hint_column = 2131101774;
    public static final int responsive_ui_column_hint_margin = 2131101775;

    private R$color() {
    }
}
