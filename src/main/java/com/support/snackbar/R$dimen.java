/*
 * Maps every dimension resource name of the snack bar package to its int identifier, for lookups
 * such as Resources.getDimensionPixelSize. The names fall into three prefix groups:
 * coui_notification_snack_bar_, coui_snack_bar_ and coui_support_menu_. Each constant is an
 * inlined compile-time int, so a reader gets the identifier, never the size itself. The size lives
 * in the resource table and can differ between device configurations, while the identifier stays
 * the same.
 */
package com.support.snackbar;

public final class R$dimen {
    /**
     * The coui_notification_snack_bar_ group keeps separate horizontal_ and vertical_ icon sizes.
     * These are distinct resources, not one value shared between the two.
     */
    public static final int coui_notification_snack_bar_close_end = 2131165955;
    public static final int coui_notification_snack_bar_close_padding = 2131165956;
    public static final int coui_notification_snack_bar_close_start = 2131165957;
    public static final int coui_notification_snack_bar_close_top = 2131165958;
    public static final int coui_notification_snack_bar_close_width = 2131165959;
    public static final int coui_notification_snack_bar_horizontal_icon_height = 2131165960;
    public static final int coui_notification_snack_bar_horizontal_icon_width = 2131165961;
    public static final int coui_notification_snack_bar_icon_end = 2131165962;
    public static final int coui_notification_snack_bar_icon_width = 2131165963;
    public static final int coui_notification_snack_bar_layout_margin_end = 2131165964;
    public static final int coui_notification_snack_bar_sub_content_top = 2131165965;
    public static final int coui_notification_snack_bar_vertical_icon_height = 2131165966;
    public static final int coui_notification_snack_bar_vertical_icon_width = 2131165967;
    /**
     * Action dimensions come in variants with suffixes such as multi_lines, single_lines, tiny,
     * horizontal and vertical. Each variant is its own resource; for example, multi_lines is
     * 2131166236 and multi_lines_tiny is 2131166237.
     */
    public static final int coui_snack_bar_action_margin_bottom_multi_lines = 2131166236;
    public static final int coui_snack_bar_action_margin_bottom_multi_lines_tiny = 2131166237;
    public static final int coui_snack_bar_action_margin_bottom_single_lines_tiny = 2131166238;
    public static final int coui_snack_bar_action_margin_horizontal_end = 2131166239;
    public static final int coui_snack_bar_action_margin_horizontal_start = 2131166240;
    public static final int coui_snack_bar_action_margin_top_horizontal = 2131166241;
    public static final int coui_snack_bar_action_margin_top_horizontal_tiny = 2131166242;
    public static final int coui_snack_bar_action_margin_top_multi_lines = 2131166243;
    public static final int coui_snack_bar_action_margin_vertical = 2131166244;
    public static final int coui_snack_bar_action_max_width = 2131166245;
    public static final int coui_snack_bar_action_multi_line_content_long_interval = 2131166246;
    public static final int coui_snack_bar_action_multi_line_interval = 2131166247;
    public static final int coui_snack_bar_action_padding_tiny = 2131166248;
    /**
     * coui_snack_bar_background_radius, coui_snack_bar_radius and
     * coui_snack_bar_radius_single_line are three separate resources, with identifiers 2131166249,
     * 2131166320 and 2131166321.
     */
    public static final int coui_snack_bar_background_radius = 2131166249;
    public static final int coui_snack_bar_button_width = 2131166250;
    /**
     * Child margins have plain and no_icon variants for each horizontal side, plus vertical
     * variants for the multi_lines, multi_lines_bottom and tiny cases.
     */
    public static final int coui_snack_bar_child_margin_horizontal_end = 2131166251;
    public static final int coui_snack_bar_child_margin_horizontal_no_icon_end = 2131166252;
    public static final int coui_snack_bar_child_margin_horizontal_no_icon_start = 2131166253;
    public static final int coui_snack_bar_child_margin_horizontal_start = 2131166254;
    public static final int coui_snack_bar_child_margin_vertical = 2131166255;
    public static final int coui_snack_bar_child_margin_vertical_multi_lines = 2131166256;
    public static final int coui_snack_bar_child_margin_vertical_multi_lines_bottom = 2131166257;
    public static final int coui_snack_bar_child_margin_vertical_tiny = 2131166258;
    public static final int coui_snack_bar_context_margin_start_with_icon = 2131166259;
    public static final int coui_snack_bar_icon_height = 2131166282;
    public static final int coui_snack_bar_icon_margin_top_horizontal = 2131166283;
    public static final int coui_snack_bar_icon_width = 2131166284;
    public static final int coui_snack_bar_layout_margin_tiny = 2131166285;
    public static final int coui_snack_bar_margin_bottom = 2131166286;
    public static final int coui_snack_bar_max_width = 2131166288;
    public static final int coui_snack_bar_off_screen_width_offset = 2131166318;
    public static final int coui_snack_bar_padding_ver = 2131166319;
    public static final int coui_snack_bar_radius = 2131166320;
    public static final int coui_snack_bar_radius_single_line = 2131166321;
    public static final int coui_snack_bar_shadow_size = 2131166322;
    public static final int coui_snack_bar_width = 2131166325;
    /**
     * The coui_support_menu_ group shares this class with the snack bar dimensions and keeps its
     * own prefix. A lookup must use the full prefixed name.
     */
    public static final int coui_support_menu_item_height = 2131166366;
    public static final int coui_support_menu_item_textsize = 2131166367;
    public static final int coui_support_menu_item_width = 2131166368;
    public static final int coui_support_menu_padding_bottom = 2131166369;
    public static final int coui_support_menu_padding_top = 2131166370;
    public static final int coui_support_menu_text_max_length = 2131166371;
    public static final int coui_support_menu_text_padding_side = 2131166372;
    public static final int coui_support_menu_text_padding_top = 2131166373;
    public static final int coui_support_menu_view_padding_bottom = 2131166374;
    public static final int coui_support_menu_width = 2131166375;

    /**
     * The private constructor leaves the class usable only through its static fields.
     */
    private R$dimen() {
    }
}
