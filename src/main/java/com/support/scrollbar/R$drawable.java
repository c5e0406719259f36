/*
 * Gives the identifiers of three drawable resources. The plain and dark vertical handles are
 * separate resources, each with its own identifier.
 */
package com.support.scrollbar;

public final class R$drawable {
    public static final int coui_scrollbar_handle_vertical = 2131231478;
    public static final int coui_scrollbar_handle_vertical_dark = 2131231479;
    public static final int coui_scrollbar_thumb = 2131231480;

    private R$drawable() {
    }
}
