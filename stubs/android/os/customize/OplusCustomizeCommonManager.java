// Stand-in for the maker's enterprise-customisation manager (device policies): getPolicy answers
// the policy values the host has set with setPolicy; an unset policy answers an empty bundle.
package android.os.customize;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

public class OplusCustomizeCommonManager {
    private static final OplusCustomizeCommonManager INSTANCE = new OplusCustomizeCommonManager();
    private final ConcurrentHashMap<String, Bundle> policies = new ConcurrentHashMap<>();

    public static OplusCustomizeCommonManager getInstance(Context context) {
        return INSTANCE;
    }

    /** Policy [flag] for the package named in args' "PACKAGE_NAME". */
    public Bundle getPolicy(int flag, Bundle args) {
        String pkg = args == null ? null : args.getString("PACKAGE_NAME");
        Bundle value = policies.get(flag + "/" + pkg);
        return value == null ? new Bundle() : new Bundle(value);
    }

    public void setPolicy(int flag, String packageName, Bundle value) {
        policies.put(flag + "/" + packageName, value);
    }
}
