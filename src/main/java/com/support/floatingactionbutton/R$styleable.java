/*
 * Pairs the two floating button attribute arrays with index constants into the TypedArray that
 * obtainStyledAttributes returns for each array. Each array is in ascending numeric order, and
 * every index depends on that order.
 */
package com.support.floatingactionbutton;

public final class R$styleable {
    public static final int[] COUIFloatingButton = {16842766, 2130969699, 2130969704, 2130969709, 2130969710, 2130969711, 2130969713, 2130970033, 2130970034};
    /**
     * This index belongs to the label array even though it sits next to the button array; entry 0
     * of COUIFloatingButtonLabel is 16843033.
     */
    public static final int COUIFloatingButtonLabel_android_src = 0;
    public static final int[] COUIFloatingButtonLabel = {16843033, 2130969698, 2130969705, 2130969706, 2130969707, 2130969708, 2130970390};
    public static final int COUIFloatingButtonLabel_fabBackgroundColor = 1;
    public static final int COUIFloatingButtonLabel_fabLabel = 2;
    public static final int COUIFloatingButtonLabel_fabLabelBackgroundColor = 3;
    public static final int COUIFloatingButtonLabel_fabLabelColor = 4;
    public static final int COUIFloatingButtonLabel_fabLabelNeedVibrate = 5;
    public static final int COUIFloatingButtonLabel_srcCompat = 6;
    /**
     * For example, COUIFloatingButton_fabButtonSize is 1, and entry 1 holds 2130969699, which
     * matches R$attr.fabButtonSize.
     */
    public static final int COUIFloatingButton_android_enabled = 0;
    public static final int COUIFloatingButton_fabButtonSize = 1;
    public static final int COUIFloatingButton_fabExpandAnimationEnable = 2;
    public static final int COUIFloatingButton_fabNeedElevation = 3;
    public static final int COUIFloatingButton_fabNeedVibrate = 4;
    public static final int COUIFloatingButton_fabScaleAnimation = 5;
    public static final int COUIFloatingButton_fabTranslateEnhancementRatio = 6;
    public static final int COUIFloatingButton_mainFloatingButtonBackgroundColor = 7;
    public static final int COUIFloatingButton_mainFloatingButtonSrc = 8;

    private R$styleable() {}
}
