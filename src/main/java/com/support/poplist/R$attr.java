/*
 * Holds attribute ids for popup list and round-frame styling. Four of them, couiClipType,
 * couiRoundCornerRadius, couirfRoundCornerWeight and rfRadius, are the entries of
 * R$styleable.RoundFrameLayout, and supportPopupElevation is the second entry of
 * R$styleable.PopupWindowCompat.
 */
package com.support.poplist;

public final class R$attr {
    public static final int couiAutoCompleteWindowBackground = 2130968989;
    public static final int couiClipType = 2130969062;
    public static final int couiPopupListWindowTextColor = 2130969296;
    public static final int couiPopupListWindowTextColorDisabled = 2130969297;
    public static final int couiPopupListWindowTextColorNormal = 2130969298;
    public static final int couiPopupWindowBackground = 2130969299;
    public static final int couiRoundCornerRadius = 2130969320;
    public static final int couirfRoundCornerWeight = 2130969528;
    public static final int rfRadius = 2130970290;
    public static final int supportPopupElevation = 2130970451;

    private R$attr() {
    }
}
