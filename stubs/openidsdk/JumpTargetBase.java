// Stand-in for the maker's open-id SDK (not available off its devices). The real SDK asks a system
// service for the device's anonymous IDs; this one makes each ID once (a random UUID) and keeps it
// in the app's own preferences file "openid_sdk", so the IDs stay stable across runs.
package openidsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import idsource.IdSource;

public class JumpTargetBase {

    private static final String SP_NAME = "openid_sdk";
    private static volatile Context sContext;
    private static final Map<IdSource, JumpTargetBase> sInstances = new EnumMap<>(IdSource.class);

    private final IdSource source;

    private JumpTargetBase(IdSource source) {
        this.source = source;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized JumpTargetBase getInstance(Context context, IdSource source) {
        if (sContext == null) {
            init(context);
        }
        JumpTargetBase instance = sInstances.get(source);
        if (instance == null) {
            instance = new JumpTargetBase(source);
            sInstances.put(source, instance);
        }
        return instance;
    }

    public String getGuid() {
        return id(IdSource.GUID);
    }

    public String getOuid() {
        return id(IdSource.OUID);
    }

    public String getDuid() {
        return id(IdSource.DUID);
    }

    /** Whether this instance's ID can be read; always so here. */
    public boolean isSupported() {
        return true;
    }

    private static synchronized String id(IdSource which) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String key = which.name().toLowerCase();
        String value = sp.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString(key, value).apply();
        }
        return value;
    }
}
