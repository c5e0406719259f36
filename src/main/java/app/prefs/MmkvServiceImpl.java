/*
 * Implements MmkvService for the router by starting MMKV and handing out MMKV-backed
 * SharedPreferences, one instance per name, kept in a concurrent map. init must run first, because
 * it sets the application that creating a store and migrating into it both use. The first time a
 * name is requested, the contents of the platform SharedPreferences file with that name are
 * imported once, and a flag key is written to both stores.
 */
package app.prefs;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.common.util.AppUtil;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RouterService(interfaces = MmkvService.class)
public class MmkvServiceImpl implements MmkvService{
    /**
     * After the import this key is written into the MMKV store and into the old file; the copy in
     * MMKV is what stops later imports.
     */
    private static final String KEY_MMKV_HAS_MIGRATE_FROM_SP = "mmkv_has_migrate_from_sp";
    private boolean mDebug = false;
    private Application mApplication;
    /**
     * Keyed by name only, so a later call with a different mode returns the instance created
     * first.
     */
    private final Map<String, SharedPreferences> mCacheMap = new ConcurrentHashMap<>();

    /**
     * If the MMKV flag is already true, nothing is read. Otherwise copyFrom imports the old file
     * and clears it, and the flag is then written to both stores, so the old file ends up holding
     * only the flag.
     */
    private void copyFromOld(MmkvSharedPreferences mmkvSharedPreferences,String name, int mode){
        if (mmkvSharedPreferences.getBoolean(KEY_MMKV_HAS_MIGRATE_FROM_SP, false)) {
            return;
        }
        long st = System.currentTimeMillis();

        SharedPreferences sharedPreferences = mApplication.getSharedPreferences(name,mode);

        int count = mmkvSharedPreferences.copyFrom(sharedPreferences);

        mmkvSharedPreferences.edit().putBoolean(KEY_MMKV_HAS_MIGRATE_FROM_SP, true).apply();
        sharedPreferences.edit().putBoolean(KEY_MMKV_HAS_MIGRATE_FROM_SP, true).commit();

        if (mDebug) {
            Log.d("appdetail_mmkv", "copy sp from mmkv, name: " + name + ", mode: " + mode + ", count: " + count + ", cost: " + (System.currentTimeMillis() - st));
        }
    }

    @Nullable
    @Override
    public SharedPreferences getSharedPreferences(@NonNull String name, int mode) {

        // The first read takes no lock. The second read under the class lock makes sure only one
        // instance is built per name. The map entry is stored only after the import, so other
        // threads never get a store that has not been migrated.
        SharedPreferences sharedPreferences = mCacheMap.get(name);
        if (sharedPreferences == null) {
            synchronized (MmkvServiceImpl.class) {
                sharedPreferences = mCacheMap.get(name);
                if (sharedPreferences == null) {
                    long st = System.currentTimeMillis();
                    sharedPreferences  = new MmkvSharedPreferences(mApplication, name);
                    copyFromOld((MmkvSharedPreferences) sharedPreferences,name, mode);
                    mCacheMap.put(name, sharedPreferences);
                    if (mDebug) {
                        Log.d("appdetail_mmkv", "create mmkv name: " + name + ", mode: " + mode + ", cost: " + (System.currentTimeMillis() - st));
                    }
                }
            }
        }
        return sharedPreferences;
    }

    @Nullable
    public String[] getSharedPreferencesAllKeys(@NonNull String name, int mode){
        SharedPreferences sharedPreferences = getSharedPreferences(name,mode);
        if (sharedPreferences instanceof MmkvSharedPreferences){
            return ((MmkvSharedPreferences)sharedPreferences).getAllKeys();
        }
        if (null != sharedPreferences) {
            Map<String, ?> allValue = sharedPreferences.getAll();

            int count = 0;
            Iterator<String> iterator = allValue.keySet().iterator();
            String[] allKeys = new String[allValue.keySet().size()];
            while (iterator.hasNext()) {
                allKeys[count++] = iterator.next();
            }
            return allKeys;
        }

        return new String[0];
    }

    /**
     * A debuggable app logs at info level, other apps only at warning level; this must run before
     * any getSharedPreferences call.
     */
    @Override
    public void init(@NonNull Application app) {
        mApplication = app;
        mDebug = AppUtil.isDebuggable(mApplication);
        long st = System.currentTimeMillis();
        MMKV.initialize(mApplication, mDebug? MMKVLogLevel.LevelInfo : MMKVLogLevel.LevelWarning);
        if (mDebug) {
            Log.d("appdetail_mmkv", "init mmkv time cost: " + (System.currentTimeMillis() - st));
        }
    }
}
