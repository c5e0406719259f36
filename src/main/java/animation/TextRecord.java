/*
 * Pairs a text string with x and y coordinates and matches it case-insensitively against other
 * strings; stored "Total\r" still matches "total".
 */
package animation;

import strings.StringUtil;

public class TextRecord {

    private final String text;
    public final float y;
    public final float x;

    public TextRecord(String text, float postY, float preX) {
        this.text = text;
        this.y = postY;
        this.x = preX;
    }

    public boolean matchesIgnoreCase(String data) {
        if (text.equalsIgnoreCase(data)) {
            return true;
        }
        // Also match when the stored text carries a trailing carriage return.
        if (StringUtil.endsWith(text, "\r")) {
            // Strips exactly one trailing carriage return before comparing.
            return text.substring(0, text.length() - 1).equalsIgnoreCase(data);
        }
        return false;
    }
}
