/*
 * A lazily created singleton that reads one boolean preference on each call.
 */
package permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.nearme.common.util.AppUtil;

/**
 * Whether the user has let the app use personal data (operator name and the like). The app is a
 * system component without a usage statement of its own, so this holds unless the stored
 * "permission_pass" preference says otherwise.
 */
public class PermissionManager {
    private static final String PREFS = "permission_manager";
    private static final String KEY_PASS = "permission_pass";
    private static volatile PermissionManager instance;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        // Double-checked locking on a volatile field makes sure only one instance is created, even
        // with concurrent callers.
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public boolean isPermissionPass() {
        Context context = AppUtil.getAppContext();
        // Without an application context, the answer is false, the opposite of the default below.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An unset preference counts as granted. The value is read afresh on each call, so a
        // change applies at once.
        return sp.getBoolean(KEY_PASS, true);
    }
}
