/*
 * Turns a count into a short display string with a locale-specific unit. formatCount chooses by
 * the system's primary locale: simplified Chinese for zh-CN, traditional Chinese for any other zh,
 * and English rules otherwise. Each formatter checks the ranges from small to large, divides by
 * the unit, and uses a DecimalFormat pattern that drops trailing zeros. Plain numbers and units
 * are both separated from what follows by a space.
 */
package com.oplus.appdetail.model.finish;

import android.content.res.Resources;

import java.text.DecimalFormat;
import java.util.Locale;

public class CountFormatter {

    /**
     * 英文语言格式:
     * 1.若数据小于1000，直接展示，如：599
     * 2.若数据大于等于1000，小于1000000，直接显示千位单位，如：1.4 K
     * 3.若数据大于等于一百万，小于1000000000，直接展示百万位单位，如：18.6 M
     * 4.若数据大于等于十亿，直接展示十亿位单位，如：1.86 B
     * 实现说明:
     * K、M最多保留小数点后一位，B最多保留两位，末尾的0不展示
     * 非中文语言均按此规则展示
     */
    public static String formatCountEn(long number) {
        DecimalFormat format;
        // Zero and negative input give "0 ", keeping the same trailing space as the plain-number
        // branch.
        if (number < 1) {
            return "0 ";
        } else if (number < 1000) {
            return number + " ";
        } else if (number < 1000000) {
            // Example: 1400 becomes 1.4, shown as "1.4 K". 1000 gives "1 K" because "#.#" drops
            // the ".0".
            double k = number / 1000.0;
            format = new DecimalFormat("#.#");
            return format.format(k) + " K";
        } else if (number < 1000000000) {
            double m = number / 1000000.0;
            format = new DecimalFormat("#.#");
            return format.format(m) + " M";
        } else {
            double b = number / 1000000000.0;
            // Billions keep up to two decimals: 1860000000 becomes 1.86, shown as "1.86 B".
            format = new DecimalFormat("#.##");
            return format.format(b) + " B";
        }
    }


    /**
     * 简体中文格式:
     * 1.若数据小于10000，直接展示，如：8562
     * 2.若数据大于等于10000，小于1000000，单位为万，最多保留一位小数，如：126.3 万
     * 3.若数据大于等于1000000，小于100000000，单位为万，不保留小数，如：1800 万
     * 4.若数据大于等于100000000，单位为亿，最多保留一位小数，如：8.6 亿
     */
    public static String formatCountZhCn(long number) {
        DecimalFormat format;
        if (number < 1) {
            return "0 ";
        } else if (number < 10000) {
            return number + " ";
        } else if (number < 1000000) {
            // Example: 126300 becomes 12.63, which "#.#" shows as "12.6 万".
            double b = number / 10000.0;
            format = new DecimalFormat("#.#");
            return format.format(b) + " " + "万";
        } else if (number < 100000000) {
            double b = number / 10000.0;
            // Whole units only: 18000000 becomes 1800, shown as "1800 万".
            format = new DecimalFormat("#");
            return format.format(b) + " " + "万";
        } else {
            // Example: 860000000 becomes 8.6, shown as "8.6 亿".
            double b = number / 100000000.0;
            format = new DecimalFormat("#.#");
            return format.format(b) + " " + "亿";
        }
    }


    /**
     * 繁体中文格式:
     * 1.若数据小于10000，直接展示，如：8562
     * 2.若数据大于等于10000，小于1000000，单位为萬，最多保留一位小数，如：126.3 萬
     * 3.若数据大于等于1000000，小于100000000，单位为萬，不保留小数，如：1800 萬
     * 4.若数据大于等于100000000，单位为億，最多保留一位小数，如：8.6 億
     */
    public static String formatCountZhTw(long number) {
        // Uses the same ranges and patterns as formatCountZhCn, with traditional unit characters.
        DecimalFormat format;
        if (number < 1) {
            return "0 ";
        } else if (number < 10000) {
            return number + " ";
        } else if (number < 1000000) {
            double b = number / 10000.0;
            format = new DecimalFormat("#.#");
            return format.format(b) + " " + "萬";
        } else if (number < 100000000) {
            double b = number / 10000.0;
            format = new DecimalFormat("#");
            return format.format(b) + " " + "萬";
        } else {
            double b = number / 100000000.0;
            format = new DecimalFormat("#.#");
            return format.format(b) + " " + "億";
        }
    }

    /**
     * 支持区分中文简体和繁体，其余语言采用英文展示规则
     */
    public static String formatCount(long num) {

        // Reads the system configuration, so it follows the device locale rather than any
        // app-level locale.
        Locale primaryLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (primaryLocale != null) {
            String language = primaryLocale.getLanguage();
            String country = primaryLocale.getCountry();

            if ("zh".equals(language) && "CN".equals(country)) {
                return formatCountZhCn(num);
            } else if ("zh".equals(language)) {
                return formatCountZhTw(num);
            } else {
                return formatCountEn(num);
            }
        }
        // Returns an empty string when no primary locale is available.
        return "";
    }
}
