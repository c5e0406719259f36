/*
 * Holds the identifiers of the four custom snack bar attributes. R$styleable.COUISnackBar lists
 * the same values in this same order.
 */
package com.support.snackbar;

public final class R$attr {
    public static final int couiSnackBarIcon = 2130969366;
    public static final int defaultSnackBarContentText = 2130969560;
    public static final int isNotificationSnackBar = 2130969883;
    public static final int snackBarDisappearTime = 2130970376;

    private R$attr() {
    }
}
