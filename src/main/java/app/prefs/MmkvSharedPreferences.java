/*
 * Puts the SharedPreferences interface over one MMKV instance that is opened by name in
 * multi-process mode. Reads go straight to MMKV. The editor passes each change to MMKV's editor as
 * soon as it is called and tells the registered listeners about that key right away. Because of
 * that, commit and apply do nothing more. getAll returns stored values only in debuggable apps.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.nearme.common.util.AppUtil;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MmkvSharedPreferences implements SharedPreferences{
    private final boolean debuggable;
    private final MMKV mmkv;
    /**
     * Only the editor wrapper calls this dispatcher; changes made to the same MMKV store by
     * anything else never reach it.
     */
    private final ChangeListenerDispatcher listeners;

    /**
     * Listeners are called on the thread that calls the editor, before commit or apply, and they
     * are called even when the new value equals the old one.
     */
    private class MmkvEditor implements Editor {
        private Editor delegate;

        public MmkvEditor(Editor delegate) {
            this.delegate = delegate;
        }

        @Override
        public Editor clear() {
            // The keys are read before clearing, since afterwards there would be none to report.
            // Example: a store holding a and b gives two callbacks, one for a and one for b.
            String[] allKeys = MmkvSharedPreferences.this.getAllKeys();
            delegate.clear();
            if (allKeys != null) {
                for (String key : allKeys) {
                    MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
                }
            }
            return this;
        }

        @Override
        public boolean commit() {
            // Always returns true and never calls the delegate's commit.
            return true;
        }

        @Override
        public void apply() {
            // nothing to do
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            delegate.putBoolean(key,value);
            MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            delegate.putFloat(key,value);
            MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            delegate.putInt(key,value);
            MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            delegate.putLong(key,value);
            MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            delegate.putString(key,value);
            MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            delegate.putStringSet(key,values);
            MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // The listener is also called for a key that was not stored.
            delegate.remove(key);
            MmkvSharedPreferences.this.listeners.onSharedPreferenceChanged(MmkvSharedPreferences.this,key);
            return this;
        }
    }

    public MmkvSharedPreferences(Context context,String name) {
        this.debuggable = AppUtil.isDebuggable(context);
        this.mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
        this.listeners = new ChangeListenerDispatcher();
    }

    protected String[] getAllKeys(){
        return mmkv.allKeys();
    }

    /**
     * Returns how many entries MMKV imported, then clears the source file with a synchronous
     * commit. A null source gives 0 and changes nothing.
     */
    protected int copyFrom(SharedPreferences sharedPreferences){
        if (sharedPreferences == null) {
            return 0;
        }
        int count = mmkv.importFromSharedPreferences(sharedPreferences);
        sharedPreferences.edit().clear().commit();
        return count;
    }

    @Override
    public boolean contains(String s) {
        return mmkv.contains(s);
    }

    @Override
    public Editor edit() {
        return new MmkvEditor(mmkv.edit());
    }

    @Override
    public Map<String, ?> getAll() {
        // debuggable is read once, in the constructor. Example: in a non-debuggable app, keys a
        // and b come back as {a=null, b=null}.
        if (debuggable) {
            return mmkv.getAll();
        } else {
            // outside debug builds only the keys are reported, with null values
            String[] allKeys = getAllKeys();
            Map<String, Object> allValue = new HashMap<>();
            if (null != allKeys) {
                for (String key : allKeys) {
                    allValue.put(key,null);
                }
            }
            return allValue;
        }
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        return mmkv.getBoolean(s, b);
    }

    @Override
    public float getFloat(String s, float v) {
        return mmkv.getFloat(s, v);
    }

    @Override
    public int getInt(String s, int i) {
        return mmkv.getInt(s, i);
    }

    @Override
    public long getLong(String s, long l) {
        return mmkv.getLong(s, l);
    }

    @Nullable
    @Override
    public String getString(String s, @Nullable String s1) {
        return mmkv.getString(s, s1);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String s, @Nullable Set<String> set) {
        return mmkv.getStringSet(s, set);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // A null listener or one that is already registered is ignored by the dispatcher.
        this.listeners.addListener(onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.listeners.removeListener(onSharedPreferenceChangeListener);
    }

}
