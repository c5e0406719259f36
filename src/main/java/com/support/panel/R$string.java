/*
 * Holds one string resource id, read through Context.getString or Resources.getString.
 */
package com.support.panel;

public final class R$string {
    public static final int bottom_sheet_behavior = 2131886172;

    private R$string() {
    }
}
