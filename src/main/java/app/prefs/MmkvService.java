/*
 * Sets up MMKV storage for the application once and then hands out SharedPreferences objects by
 * name.
 */
package app.prefs;

import android.app.Application;
import android.content.SharedPreferences;

public interface MmkvService {
    void init(Application application);
    SharedPreferences getSharedPreferences(String name, int mode);
}
