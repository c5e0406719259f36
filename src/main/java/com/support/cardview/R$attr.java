/*
 * Holds the 13 attribute handles that the card view reads. Each of these values also appears in
 * the COUICardView styleable array; for example, cardElevation's value 2130968795 sits at index 4,
 * which is COUICardView_cardElevation.
 */
package com.support.cardview;

public final class R$attr {
    public static final int cardBackgroundColor = 2130968793;
    public static final int cardCornerRadius = 2130968794;
    public static final int cardElevation = 2130968795;
    public static final int cardMaxElevation = 2130968797;
    public static final int cardPreventCornerOverlap = 2130968798;
    public static final int cardUseCompatPadding = 2130968800;
    public static final int contentPadding = 2130968958;
    public static final int contentPaddingBottom = 2130968959;
    public static final int contentPaddingLeft = 2130968961;
    public static final int contentPaddingRight = 2130968962;
    public static final int contentPaddingTop = 2130968964;
    public static final int couiCardCornerWeight = 2130969023;
    public static final int couiCardRoundCornerRadius = 2130969027;

    private R$attr() {}
}
