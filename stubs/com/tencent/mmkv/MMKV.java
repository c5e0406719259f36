// Stand-in for MMKV (com.tencent.mmkv; its native library cannot load on the JVM). Each MMKV id is
// kept in the platform SharedPreferences file "mmkv_<id>". As in MMKV, the store is its own
// editor: every put/remove is written at once, commit/apply have nothing left to do.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String TAG = "MMKV";
    private static volatile Context sContext;
    private static volatile MMKVLogLevel sLogLevel = MMKVLogLevel.LevelInfo;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final String id;
    private final SharedPreferences store;

    private MMKV(String id, SharedPreferences store) {
        this.id = id;
        this.store = store;
    }

    /** Sets the stores up; returns their folder, as MMKV does. */
    public static String initialize(Context context, MMKVLogLevel logLevel) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sLogLevel = logLevel;
        return sContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /**
     * The mode is only logged in this stub: each id gets a private SharedPreferences file, so
     * MULTI_PROCESS_MODE gives no sharing between processes, unlike MMKV, which honours it.
     */
    public static MMKV mmkvWithID(String id, int mode) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (sInstances) {
            MMKV kv = sInstances.get(id);
            if (kv == null) {
                kv = new MMKV(id, sContext.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE));
                sInstances.put(id, kv);
                if (sLogLevel.ordinal() <= MMKVLogLevel.LevelInfo.ordinal()) {
                    Log.i(TAG, "open " + id + " mode " + mode);
                }
            }
            return kv;
        }
    }

    public String mmapID() {
        return id;
    }

    /** All keys, or null when the store is empty. */
    @Nullable
    public String[] allKeys() {
        Set<String> keys = store.getAll().keySet();
        return keys.isEmpty() ? null : keys.toArray(new String[0]);
    }

    /** Copies every entry of preferences, keeping its type; returns how many. */
    @SuppressWarnings("unchecked")
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        if (all == null || all.isEmpty()) {
            return 0;
        }
        SharedPreferences.Editor editor = store.edit();
        int count = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, new HashSet<>((Set<String>) value));
            } else {
                continue;
            }
            count++;
        }
        editor.commit();
        return count;
    }

    // SharedPreferences

    @Override
    public Map<String, ?> getAll() {
        // Returns the stored map in this stub, unlike MMKV, whose getAll throws
        // UnsupportedOperationException and points callers to allKeys.
        return store.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return store.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return store.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return store.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return store.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return store.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return store.contains(key);
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    // Editor: each change is written at once

    @Override
    public Editor putString(String key, @Nullable String value) {
        store.edit().putString(key, value).apply();
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> values) {
        store.edit().putStringSet(key, values == null ? null : new HashSet<>(values)).apply();
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        store.edit().putInt(key, value).apply();
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        store.edit().putLong(key, value).apply();
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        store.edit().putFloat(key, value).apply();
        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        store.edit().putBoolean(key, value).apply();
        return this;
    }

    @Override
    public Editor remove(String key) {
        store.edit().remove(key).apply();
        return this;
    }

    @Override
    public Editor clear() {
        store.edit().clear().apply();
        return this;
    }

    /**
     * Returns true at once without waiting for the disk, because each put was handed to
     * SharedPreferences.apply, which writes later; MMKV's commit syncs its file before it returns
     * true.
     */
    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }
}
