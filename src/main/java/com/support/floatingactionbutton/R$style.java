package com.support.floatingactionbutton;

/**
 * Holds the handles of the floating button's icon styles in three sizes (tiny, small and medium),
 * each with a base style and main, secondary and translate variants.
 */
public final class R$style {
    /**
     * The values run consecutively from 2131952125 to 2131952137 in declaration order, so each of
     * the 13 is distinct.
     */
    public static final int FloatingButton_Icon = 2131952125;
    public static final int FloatingButton_Icon_Medium = 2131952126;
    public static final int FloatingButton_Icon_Medium_Main = 2131952127;
    public static final int FloatingButton_Icon_Medium_Secondary = 2131952128;
    public static final int FloatingButton_Icon_Medium_Translate = 2131952129;
    public static final int FloatingButton_Icon_Small = 2131952130;
    public static final int FloatingButton_Icon_Small_Main = 2131952131;
    public static final int FloatingButton_Icon_Small_Secondary = 2131952132;
    public static final int FloatingButton_Icon_Small_Translate = 2131952133;
    public static final int FloatingButton_Icon_Tiny = 2131952134;
    public static final int FloatingButton_Icon_Tiny_Main = 2131952135;
    public static final int FloatingButton_Icon_Tiny_Secondary = 2131952136;
    public static final int FloatingButton_Icon_Tiny_Translate = 2131952137;

    private R$style() {}
}
