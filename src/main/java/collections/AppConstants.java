/*
 * Holds a debug-build flag that is read once when the class loads.
 */
package collections;

import com.nearme.common.util.AppUtil;

public class AppConstants {

    public static final boolean debuggable = AppUtil.isDebuggable(AppUtil.getAppContext());

    public AppConstants() {
    }
}
