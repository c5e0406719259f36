// Stand-in for the account SDK's string helper (obfuscated o_2, not available): a(text) tells
// whether the text is null or empty.
package com.platform.account.net.utils;

public class o_2 {
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
