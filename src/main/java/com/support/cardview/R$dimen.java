/*
 * Holds the handle of the card view's one dimension resource.
 */
package com.support.cardview;

public final class R$dimen {
    public static final int cardview_compat_inset_shadow = 2131165304;

    private R$dimen() {}
}
