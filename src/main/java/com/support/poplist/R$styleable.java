/*
 * Pairs two attribute arrays with their TypedArray indices. In PopupWindowCompat, index 0 reads
 * the first entry, 16843465, and index 1 reads supportPopupElevation, while the four entries of
 * RoundFrameLayout match the R$attr values in index order.
 */
package com.support.poplist;

public final class R$styleable {
    public static final int[] PopupWindowCompat = {16843465, 2130970451};
    public static final int PopupWindowCompat_android_popupAnimationStyle = 0;
    public static final int PopupWindowCompat_supportPopupElevation = 1;
    public static final int[] RoundFrameLayout = {2130969062, 2130969320, 2130969528, 2130970290};
    public static final int RoundFrameLayout_couiClipType = 0;
    public static final int RoundFrameLayout_couiRoundCornerRadius = 1;
    public static final int RoundFrameLayout_couirfRoundCornerWeight = 2;
    public static final int RoundFrameLayout_rfRadius = 3;

    private R$styleable() {
    }
}
