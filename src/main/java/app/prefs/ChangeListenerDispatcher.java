/*
 * Passes one preference change callback on to every listener registered with it. The
 * CopyOnWriteArrayList lets listeners be added or removed while a dispatch is running, and that
 * dispatch goes on over the list as it was when it started. Null listeners and duplicates are
 * refused, so each registered listener gets one call per change.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ChangeListenerDispatcher implements OnSharedPreferenceChangeListener {

    private final List<OnSharedPreferenceChangeListener> listeners;

    public ChangeListenerDispatcher() {
        this.listeners = new CopyOnWriteArrayList<OnSharedPreferenceChangeListener>();
    }

    protected void addListener(OnSharedPreferenceChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    protected void removeListener(OnSharedPreferenceChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (OnSharedPreferenceChangeListener listener : listeners) {
            if (listener != null) {
                listener.onSharedPreferenceChanged(sharedPreferences, key);
            }
        }
    }
}
