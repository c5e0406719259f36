/*
 * Holds the identifier of the one color resource in the scrollbar package.
 */
package com.support.scrollbar;

public final class R$color {
    public static final int coui_scrollbar_color = 2131100951;

    private R$color() {
    }
}
