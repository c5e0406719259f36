/*
 * Holds int handles for the card module's dimension resources, covering margins for the button,
 * entrance and instruction cards and sizes for the instruction content and divider. Each number
 * names a resource rather than a size; Resources.getDimension or getDimensionPixelSize turns it
 * into pixels for the current configuration. The values are compile-time constants, so classes
 * that read them keep the number they were compiled with.
 */
package com.support.card;

public final class R$dimen {
    /**
     * The values rise from 2131165548 to 2131165566 by one per field in this order, so each handle
     * is distinct.
     */
    public static final int coui_component_card_button_first_top_margin = 2131165548;
    public static final int coui_component_card_button_horizontal_margin_inner = 2131165549;
    public static final int coui_component_card_button_horizontal_margin_outer = 2131165550;
    public static final int coui_component_card_button_last_bottom_margin = 2131165551;
    public static final int coui_component_card_entrance_large_horizontal_margin = 2131165552;
    public static final int coui_component_card_entrance_large_top_margin = 2131165553;
    public static final int coui_component_card_entrance_last_bottom_margin = 2131165554;
    public static final int coui_component_card_entrance_small_horizontal_margin_inner = 2131165555;
    public static final int coui_component_card_entrance_small_horizontal_margin_outer = 2131165556;
    public static final int coui_component_card_entrance_small_top_margin_first = 2131165557;
    public static final int coui_component_card_entrance_small_top_margin_other = 2131165558;
    public static final int coui_component_card_instruction_anim_margin_end = 2131165559;
    public static final int coui_component_card_instruction_content_fading_edge_length = 2131165560;
    public static final int coui_component_card_instruction_content_height_complete = 2131165561;
    public static final int coui_component_card_instruction_content_height_part = 2131165562;
    public static final int coui_component_card_instruction_divider_width = 2131165563;
    public static final int coui_component_card_instruction_margin_horizontal = 2131165564;
    public static final int coui_component_card_instruction_summary_margin_top_large = 2131165565;
    public static final int coui_component_card_instruction_summary_margin_top_small = 2131165566;

    private R$dimen() {}
}
