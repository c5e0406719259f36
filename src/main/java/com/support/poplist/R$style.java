/*
 * Holds style ids for popup and list popup windows and their animations. The Animation_ styles are
 * the kind given to PopupWindow.setAnimationStyle, while the Widget_ styles are separate ids.
 */
package com.support.poplist;

public final class R$style {
    public static final int Animation_COUI_DropDownDown = 2131951652;
    public static final int Animation_COUI_DropDownUp = 2131951653;
    public static final int Animation_COUI_PopupListWindow = 2131951654;
    public static final int Animation_COUI_PopupWindow = 2131951655;
    public static final int Widget_AppCompatSupport_ListPopupWindow = 2131952832;
    public static final int Widget_COUI_ListPopupWindow = 2131952934;
    public static final int Widget_COUI_PopupMenu = 2131952943;
    public static final int Widget_COUI_PopupWindow = 2131952944;

    private R$style() {
    }
}
