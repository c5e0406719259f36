/*
 * Lists the attributes that the card view reads with obtainStyledAttributes, plus an index into
 * the resulting TypedArray for each of them. The 15 entries are in ascending numeric order, and
 * each index constant depends on that order, so inserting an entry would shift every index after
 * it.
 */
package com.support.cardview;

public final class R$styleable {
    public static final int[] COUICardView = {16843071, 16843072, 2130968793, 2130968794, 2130968795, 2130968797, 2130968798, 2130968800, 2130968958, 2130968959, 2130968961, 2130968962, 2130968964, 2130969023, 2130969027};
    /**
     * Index 1 is declared before index 0 here; the index values themselves, not the order of the
     * declarations, decide which array entry each one reads.
     */
    public static final int COUICardView_android_minHeight = 1;
    public static final int COUICardView_android_minWidth = 0;
    public static final int COUICardView_cardBackgroundColor = 2;
    public static final int COUICardView_cardCornerRadius = 3;
    public static final int COUICardView_cardElevation = 4;
    public static final int COUICardView_cardMaxElevation = 5;
    public static final int COUICardView_cardPreventCornerOverlap = 6;
    public static final int COUICardView_cardUseCompatPadding = 7;
    public static final int COUICardView_contentPadding = 8;
    public static final int COUICardView_contentPaddingBottom = 9;
    public static final int COUICardView_contentPaddingLeft = 10;
    public static final int COUICardView_contentPaddingRight = 11;
    public static final int COUICardView_contentPaddingTop = 12;
    public static final int COUICardView_couiCardCornerWeight = 13;
    public static final int COUICardView_couiCardRoundCornerRadius = 14;

    private R$styleable() {}
}
