/*
 * Keeps one process-wide Context in a static field; each setContext call replaces the previous
 * one.
 */
package app.contextholder;

import android.content.Context;

/**
 * 持有全局的Context对象
 *
 */
public class AppContextHolder {

    private static Context sContext;

    public static void setContext(final Context context) {
        sContext = context;
    }

}
