package com.support.card;

/**
 * Holds the card module's view and item ids, used with findViewById or as layout ids. Code that
 * tells views apart by comparing these values relies on all 19 being distinct.
 */
public final class R$id {
    public static final int anim_container = 2131296340;
    public static final int anim_title = 2131296341;
    public static final int anim_view = 2131296342;
    public static final int card_entrance_preference_layout = 2131296420;
    public static final int container = 2131296463;
    public static final int content_container = 2131296467;
    public static final int description = 2131296534;
    public static final int indicator = 2131296669;
    public static final int large = 2131296721;
    public static final int pager = 2131296909;
    public static final int radio = 2131296960;
    public static final int selector = 2131297058;
    public static final int small = 2131297074;
    public static final int summary = 2131297137;
    public static final int summary_container = 2131297138;
    /**
     * These three names share the same id space as the view ids above, and their values are still
     * distinct from every other id in this class.
     */
    public static final int tintAnyway = 2131297191;
    public static final int tintByGlobalTheme = 2131297192;
    public static final int tintNone = 2131297193;
    public static final int title = 2131297194;

    private R$id() {}
}
