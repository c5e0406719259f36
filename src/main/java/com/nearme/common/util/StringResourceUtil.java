package com.nearme.common.util;

import java.text.DecimalFormat;

/**
 * Size texts for the UI.
 */
public class StringResourceUtil {

    /**
     * A byte count in the largest unit that keeps it at 1 or more (B, KB, MB, GB), with at most
     * one decimal, e.g. 1536 -> "1.5KB", 52428800 -> "50MB". Negative sizes count as 0.
     */
    public static String getSizeStringEx(long size) {
        if (size < 0) {
            size = 0;
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. For example, 52428800 /
        // 1024 / 1024 = 50, giving "MB", while 1023 stays "1023B".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // "#.#" keeps at most one decimal and drops a zero decimal, so 1024 gives "1KB"; the
        // decimal mark follows the default locale.
        return new DecimalFormat("#.#").format(value) + units[unit];
    }
}
