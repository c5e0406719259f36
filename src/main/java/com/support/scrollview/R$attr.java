/*
 * Holds the identifiers of three attribute resources. The same values appear again in this
 * package's R$styleable arrays.
 */
package com.support.scrollview;

public final class R$attr {
    public static final int couiScrollViewEnableVibrator = 2130969335;
    public static final int scrollViewMaxHeight = 2130970317;
    public static final int scrollViewMinHeight = 2130970318;

    private R$attr() {
    }
}
