// Stand-in for the maker's UI library theme entry (obfuscated a_2): a(context, style) makes style
// the context's theme, the vendor library's default theme for the app's windows.
package com.garberex.appcompat.theme;

import android.content.Context;

public class a_2 {
    public static void a(Context context, int themeResId) {
        if (context != null && themeResId != 0) {
            context.setTheme(themeResId);
        }
    }
}
