/*
 * Holds the int handle of the one string resource this button module exposes.
 */
package com.support.button;

public final class R$string {
    public static final int loading_button_dots = 2131886456;

    private R$string() {}
}
