/*
 * Names the dimension resources of the scrollbar package as int identifiers, including separate
 * default and pressed drawable insets.
 */
package com.support.scrollbar;

public final class R$dimen {
    public static final int coui_scrollbar_drawable_default_inset = 2131166120;
    public static final int coui_scrollbar_drawable_pressed_inset = 2131166121;
    public static final int coui_scrollbar_margin_bottom = 2131166122;
    public static final int coui_scrollbar_margin_top = 2131166123;
    public static final int coui_scrollbar_min_height = 2131166124;
    public static final int coui_scrollbar_wight = 2131166125;

    /**
     * Private, so no instance can be created and the fields are read statically.
     */
    private R$dimen() {
    }
}
