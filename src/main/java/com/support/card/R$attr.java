/*
 * Gives int handles for the card module's four custom attributes, which its two styleable arrays
 * also list.
 */
package com.support.card;

public final class R$attr {
    public static final int entranceCardType = 2130969659;
    public static final int instructionCardType = 2130969867;
    public static final int showSummary = 2130970358;
    public static final int tintIcon = 2130970601;

    private R$attr() {}
}
