/*
 * Pairs attribute-identifier arrays with index constants for reading styled attributes through a
 * TypedArray.
 */
package com.support.scrollview;

public final class R$styleable {
    /**
     * Each index is a position in its array. For example, index 1 in COUIMaxHeightScrollView
     * selects 2130970318, which equals R$attr.scrollViewMinHeight.
     */
    public static final int COUIMaxHeightScrollView_scrollViewMaxHeight = 0;
    public static final int COUIMaxHeightScrollView_scrollViewMinHeight = 1;
    public static final int COUIScrollView_couiScrollViewEnableVibrator = 0;
    public static final int[] COUIMaxHeightScrollView = new int[]{2130970317, 2130970318};
    public static final int[] COUIScrollView = new int[]{2130969335};

    private R$styleable() {
    }
}
