package com.support.card;

/**
 * Pairs each card styleable array with index constants into it. For example,
 * COUICardEntrancePreference_showSummary is 1, and entry 1 holds 2130970358, which is
 * R$attr.showSummary.
 */
public final class R$styleable {
    public static final int[] COUICardEntrancePreference = {2130969659, 2130970358, 2130970601};
    public static final int COUICardEntrancePreference_entranceCardType = 0;
    public static final int COUICardEntrancePreference_showSummary = 1;
    public static final int COUICardEntrancePreference_tintIcon = 2;
    public static final int[] COUICardInstructionPreference = {2130969867};
    public static final int COUICardInstructionPreference_instructionCardType = 0;

    private R$styleable() {}
}
