/*
 * Holds the 14 attribute handles for the floating button and its label. Six of them appear in the
 * COUIFloatingButtonLabel array (fabBackgroundColor, fabLabel, fabLabelBackgroundColor,
 * fabLabelColor, fabLabelNeedVibrate and srcCompat), and the other eight appear in
 * COUIFloatingButton.
 */
package com.support.floatingactionbutton;

public final class R$attr {
    public static final int fabBackgroundColor = 2130969698;
    public static final int fabButtonSize = 2130969699;
    public static final int fabExpandAnimationEnable = 2130969704;
    public static final int fabLabel = 2130969705;
    public static final int fabLabelBackgroundColor = 2130969706;
    public static final int fabLabelColor = 2130969707;
    public static final int fabLabelNeedVibrate = 2130969708;
    public static final int fabNeedElevation = 2130969709;
    public static final int fabNeedVibrate = 2130969710;
    public static final int fabScaleAnimation = 2130969711;
    public static final int fabTranslateEnhancementRatio = 2130969713;
    public static final int mainFloatingButtonBackgroundColor = 2130970033;
    public static final int mainFloatingButtonSrc = 2130970034;
    public static final int srcCompat = 2130970390;

    private R$attr() {}
}
