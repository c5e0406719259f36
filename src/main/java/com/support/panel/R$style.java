/*
 * Holds style resource ids for the draggable layout, the fragment container and the bottom-sheet
 * dialog styles. Each is a separate id, so the _Dark, _Light and _MaxHeight variants are selected
 * by passing a different constant, not by any flag in this class.
 */
package com.support.panel;

public final class R$style {
    public static final int COUIDraggableVerticalLinearLayout = 2131952021;
    public static final int COUIDraggableVerticalLinearLayout_Dark = 2131952022;
    public static final int COUIDraggableVerticalLinearLayout_Light = 2131952023;
    public static final int COUIFitContentBottomSheetDialog = 2131952024;
    public static final int COUIHandleBottomSheetDialog = 2131952025;
    public static final int COUIPanelFragmentContainerStyle = 2131952084;
    public static final int DarkBottomSheetDialog = 2131952116;
    public static final int DefaultBottomSheetDialog = 2131952117;
    public static final int DefaultBottomSheetDialog_Dark = 2131952118;
    public static final int DefaultBottomSheetDialog_Light = 2131952119;
    public static final int DefaultBottomSheetDialog_MaxHeight = 2131952120;

    private R$style() {
    }
}
