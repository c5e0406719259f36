/*
 * Pairs attribute id arrays with index constants for reading styled attributes. An array is passed
 * to obtainStyledAttributes, and each index names a slot in the returned TypedArray. Every array
 * entry equals the R$attr value whose name follows the underscore in its index constant, and the
 * entries ascend.
 */
package com.support.panel;

public final class R$styleable {
    /**
     * A TypedArray read at COUIBottomSheetDialog_couiIsHandlePanel looks at slot 1, which holds
     * 2130969250, the couiIsHandlePanel attribute id. Reordering this array without renumbering
     * the indices would make every read fetch the wrong attribute.
     */
    public static final int[] COUIBottomSheetDialog = {2130969198, 2130969250, 2130969359, 2130970201, 2130970202, 2130970203, 2130970204};
    public static final int COUIBottomSheetDialog_couiHandleViewHasPressAnim = 0;
    public static final int COUIBottomSheetDialog_couiIsHandlePanel = 1;
    public static final int COUIBottomSheetDialog_couiShowMaxHeight = 2;
    public static final int COUIBottomSheetDialog_panelBackground = 3;
    public static final int COUIBottomSheetDialog_panelBackgroundTintColor = 4;
    public static final int COUIBottomSheetDialog_panelDragViewIcon = 5;
    public static final int COUIBottomSheetDialog_panelDragViewTintColor = 6;
    public static final int[] COUIDraggableVerticalLinearLayout = {2130969606, 2130969607, 2130969791};
    public static final int COUIDraggableVerticalLinearLayout_dragViewIcon = 0;
    public static final int COUIDraggableVerticalLinearLayout_dragViewTintColor = 1;
    public static final int COUIDraggableVerticalLinearLayout_hasShadowNinePatchDrawable = 2;
    public static final int[] COUIPanelPercentFrameLayout = {2130970095};
    public static final int COUIPanelPercentFrameLayout_maxPanelHeight = 0;
    public static final int[] IgnoreWindowInsetsFrameLayout = {2130969837, 2130969838, 2130969839, 2130969840};
    public static final int IgnoreWindowInsetsFrameLayout_ignoreWindowInsetsBottom = 0;
    public static final int IgnoreWindowInsetsFrameLayout_ignoreWindowInsetsLeft = 1;
    public static final int IgnoreWindowInsetsFrameLayout_ignoreWindowInsetsRight = 2;
    public static final int IgnoreWindowInsetsFrameLayout_ignoreWindowInsetsTop = 3;

    private R$styleable() {
    }
}
