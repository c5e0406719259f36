package com.support.card;

/**
 * Holds the int handles of the card module's eight layouts, passed to LayoutInflater.inflate to
 * build the button, large and small entrance, and instruction preference views, plus the
 * instruction animation, description and selector pages.
 */
public final class R$layout {
    public static final int coui_component_card_button_preference = 2131492930;
    public static final int coui_component_card_entrance_preference_type_large = 2131492931;
    public static final int coui_component_card_entrance_preference_type_small = 2131492932;
    public static final int coui_component_card_instruction_anim = 2131492933;
    public static final int coui_component_card_instruction_description_page = 2131492934;
    public static final int coui_component_card_instruction_preference = 2131492935;
    public static final int coui_component_card_instruction_selector = 2131492936;
    public static final int coui_component_card_instruction_selector_page = 2131492937;

    private R$layout() {}
}
