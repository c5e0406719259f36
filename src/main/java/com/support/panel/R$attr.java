/*
 * Holds the integer ids of the theme and layout attributes this panel package reads. Each is a
 * compile-time constant, so a class that uses one copies the number in when it is compiled, and a
 * changed value reaches that class only after it is recompiled.
 */
package com.support.panel;

public final class R$attr {
    public static final int couiBottomSheetDialogStyle = 2130968999;
    public static final int couiDraggableVerticalLinearLayoutStyle = 2130969169;
    public static final int couiHandleViewHasPressAnim = 2130969198;
    public static final int couiIsHandlePanel = 2130969250;
    public static final int couiPanelLayoutWithShadowTint = 2130969293;
    public static final int couiShowMaxHeight = 2130969359;
    public static final int dragViewIcon = 2130969606;
    public static final int dragViewTintColor = 2130969607;
    public static final int hasShadowNinePatchDrawable = 2130969791;
    /**
     * The four ignoreWindowInsets ids run consecutively from 2130969837 to 2130969840 and are
     * exactly the entries of R$styleable.IgnoreWindowInsetsFrameLayout.
     */
    public static final int ignoreWindowInsetsBottom = 2130969837;
    public static final int ignoreWindowInsetsLeft = 2130969838;
    public static final int ignoreWindowInsetsRight = 2130969839;
    public static final int ignoreWindowInsetsTop = 2130969840;
    public static final int maxPanelHeight = 2130970095;
    public static final int panelBackground = 2130970201;
    public static final int panelBackgroundTintColor = 2130970202;
    public static final int panelDragViewIcon = 2130970203;
    public static final int panelDragViewTintColor = 2130970204;

    private R$attr() {
    }
}
