/*
 * Supplies the attribute array and the index constants for reading COUISnackBar styled attributes
 * from a TypedArray.
 */
package com.support.snackbar;

public final class R$styleable {
    /**
     * Index 3 reads snackBarDisappearTime, whose identifier 2130970376 is the fourth array entry.
     * Reordering the array would misalign every index.
     */
    public static final int COUISnackBar_couiSnackBarIcon = 0;
    public static final int COUISnackBar_defaultSnackBarContentText = 1;
    public static final int COUISnackBar_isNotificationSnackBar = 2;
    public static final int COUISnackBar_snackBarDisappearTime = 3;
    public static final int[] COUISnackBar = new int[]{2130969366, 2130969560, 2130969883, 2130970376};

    private R$styleable() {
    }
}
