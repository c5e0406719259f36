/*
 * Holds integer resource ids read with Resources.getInteger. The coui_animation_time entries are
 * eight consecutive ids from 2131361804 to 2131361811, and the support_ entries are three more,
 * from 2131361899 to 2131361901. Each constant is the key to an integer, not that integer.
 */
package com.support.poplist;

public final class R$integer {
    public static final int coui_animation_time_flashing = 2131361804;
    public static final int coui_animation_time_loop = 2131361805;
    public static final int coui_animation_time_moment = 2131361806;
    public static final int coui_animation_time_move = 2131361807;
    public static final int coui_animation_time_move_fast = 2131361808;
    public static final int coui_animation_time_move_slow = 2131361809;
    public static final int coui_animation_time_move_veryfast = 2131361810;
    public static final int coui_animation_time_move_veryslow = 2131361811;
    public static final int support_abc_config_activityDefaultDur = 2131361899;
    public static final int support_abc_config_activityShortDur = 2131361900;
    public static final int support_menu_click_select_time = 2131361901;

    private R$integer() {
    }
}
