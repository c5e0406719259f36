/*
 * A process-wide singleton. init reads the night setting from the application's configuration and
 * registers a ComponentCallbacks that rewrites nightMode on every configuration change.
 * isNightMode returns the last value stored, and false before init.
 */
package theme;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * Follows the app's day/night theme: set up once in the main process, it keeps the current
 * night-mode state as configuration changes come in.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private volatile boolean initialized = false;
    /**
     * Volatile, because the callback writes it on the main thread while other threads may read it.
     */
    private volatile boolean nightMode = false;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // A repeated call returns at once instead of registering another callback.
        if (initialized) {
            return;
        }
        initialized = true;
        nightMode = isNight(application.getResources().getConfiguration());
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                nightMode = isNight(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    public boolean isNightMode() {
        return nightMode;
    }

    private static boolean isNight(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
