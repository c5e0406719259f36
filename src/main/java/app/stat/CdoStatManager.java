/*
 * Collects statistics fields and sends events. Per-tag common fields live in
 * EXT_TAG_COMMON_STAT_MAP, written by updateCommonStat and updateCommonStatMapByTag and read by
 * getCommonStatMapByTag and getCommonStatValue. enterIdMap links a task id to the enter id set by
 * initEnterIdMap. The public performSimpleEvent adds safeguard, enter-id and minor-mode fields and
 * calls onEvent on the EventListener that CdoRouter returns. This class is annotated as that
 * router service, and its onEvent runs the private overload, which adds version, timestamp and
 * experiment fields, logs through StatLogger and tracks through TrackStatHelper.
 */
package app.stat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.base.activity.BaseActivity;
import com.oplus.appdetail.model.experiment.ExperimentManager;
import com.oplus.nearx.track.b_2;
import com.oplus.nearx.track.d_2;

import app.activity.ActivityStackManager;
import app.common.util.AppLog;
import app.detail.util.ActivityUtils;
import app.detail.util.MarketAppHelper;
import app.event.EventListener;
import app.router.CdoRouter;
import app.safeguard.SafeguardSwitchManager;
import app.trackextra.CrashExtra;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RouterService(interfaces = EventListener.class)
public class CdoStatManager implements EventListener {
    public static final int STAT_APP_CODE = 107101;
    /**
     * Read once when the class loads; StatLogger copies it to decide whether to log.
     */
    public static boolean debuggable = AppUtil.isDebuggable(AppUtil.getAppContext());

    private static final TrackStatHelper mStaticV3Helper;

    static {
        mStaticV3Helper = new TrackStatHelper();
    }

    @NonNull
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, String>> EXT_TAG_COMMON_STAT_MAP = new ConcurrentHashMap<>();

    /**
     * Maps a task id, as a string, to the enter id recorded for that task.
     */
    private static Map<String, String> enterIdMap = new ConcurrentHashMap<>();

    /**
     * Adds fields to the given map in place and returns it, or to a new map when it is null. For
     * example, without minor-mode support the map gets minor_mode "-1".
     */
    public static Map<String, String> addCommonData(Map<String, String> commonData) {
        if (commonData == null) {
            commonData = new HashMap<>();
        }
        commonData.put("safe_guard_switch", SafeguardSwitchManager.INSTANCE.loadSwitchStatus() + "");
        String enterIdValue = getEnterId();
        // A missing enter id is stored as an empty string, never as null.
        commonData.put("enter_id", TextUtils.isEmpty(enterIdValue) ? "" : enterIdValue);
        if (ActivityUtils.isMinorModeSupported(AppUtil.getAppContext())) {
            commonData.put("minor_mode", ActivityUtils.getMinorMode(AppUtil.getAppContext()) + "");
        } else {
            commonData.put("minor_mode", "-1");
        }
        return commonData;
    }

    /**
     * Installs the statistics SDK's crash capture (TrackCrashHandler becomes the default handler)
     * with this app's module: every uncaught crash is saved and reported on the next start.
     */
    public static void catchErrorByStatisticsSdk(Context context) {
        d_2.a(context, STAT_APP_CODE).c(new b_2() {
            @Override
            public CrashExtra a() {
                return null;
            }

            @Override
            public boolean b(Thread thread, Throwable ex) {
                return true;
            }

            @Override
            public String c() {
                return String.valueOf(AppUtil.getAppVersionCode(context));
            }
        });
    }

    public static void checkStatMap(Map<String, String> statMap) {
        // Strips entries with a null key or value in place, so the map must be mutable; a null or
        // empty map is left alone.
        if (statMap == null || statMap.isEmpty()) {
            return;
        }
        statMap.entrySet().removeIf(entry -> entry.getKey() == null || entry.getValue() == null);
    }

    @NonNull
    public static String createStatTagByCaller(String caller) {
        if (caller == null) {
            caller = "";
        }
        // For example, caller "detail" at 123 ms gives "detail_123", and a null caller gives
        // "_123".
        return caller + "_" + System.currentTimeMillis();
    }

    @NonNull
    public static Map<String, String> getCommonStatMapByTag(@Nullable String tag) {
        if (tag == null) {
            return new HashMap<>();
        }

        // The stored map itself is returned, not a copy, so a caller that changes it changes the
        // tag's shared fields; a missing tag gets a new empty map that is not stored.
        Map<String, String> commonInfo = EXT_TAG_COMMON_STAT_MAP.get(tag);
        if (commonInfo == null) {
            return new HashMap<>();
        }
        return commonInfo;
    }

    @NonNull
    public static String getCommonStatValue(String tag, String key) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }

        Map<String, String> commonMap = EXT_TAG_COMMON_STAT_MAP.get(tag);
        if (commonMap == null) {
            return "";
        }

        // A missing tag or key yields an empty string.
        String value = commonMap.getOrDefault(key, "");
        if (value == null) {
            value = "";
        }
        return value;
    }

    private static String getEnterId() {
        String taskId;
        if (enterIdMap != null) {
            // The enter id belongs to the task of the current top activity; the result is null
            // when that task has no id or no entry.
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            if (!TextUtils.isEmpty(taskId = getTaskId(activity))) {
                return enterIdMap.get(taskId);
            }
        }
        return null;
    }

    private static String getTaskId(Activity activity) {
        if (activity instanceof BaseActivity) {
            // A cached id of -1111 is not used; the live getTaskId() is read instead, and a null
            // activity gives an empty string.
            int taskId = ((BaseActivity) activity).getCachedTaskId();
            if (taskId != -1111) {
                return String.valueOf(taskId);
            }
        }
        return activity == null ? "" : String.valueOf(activity.getTaskId());

    }

    public static void initEnterIdMap(String enterId) {
        String taskId = getTaskId(ActivityStackManager.getInstance().getTopActivity());
        // Ignored when either the task id or the enter id is empty; a later call for the same task
        // overwrites the earlier value.
        if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(enterId)) {
            enterIdMap.put(taskId, enterId);
        }
    }

    private static void performSimpleEvent(String category, String eventId, long timeInterval,
                                           @Nullable Map<String, String> commonData) {
        // Events missing a category or an id are dropped without notice.
        if ((category == null) || (eventId == null)) {
            return;
        }

        if (commonData == null) {
            commonData = new HashMap<>();
        }

        // The local fields go into the caller's map and overwrite any keys with the same names,
        // before both logging and tracking see it.
        putLocalCommonStatMap(commonData);

        StatLogger.logEvent(category, eventId, timeInterval, commonData);

        mStaticV3Helper.trackEvent(category, eventId, commonData);
    }

    private static void putLocalCommonStatMap(Map<String, String> localCommonStat) {
        if (localCommonStat != null) {
            // market_ver_code is the version code of the package MarketAppHelper names;
            // app_ver_code is that of this app.
            localCommonStat.put("market_ver_code",
                    String.valueOf(AppUtil.getAppVersionCode(AppUtil.getAppContext(), MarketAppHelper.getMarketPackage())));
            localCommonStat.put("app_ver_code", String.valueOf(AppUtil.getAppVersionCode(AppUtil.getAppContext())));
            localCommonStat.put("event_timestamp", String.valueOf(System.currentTimeMillis()));
            localCommonStat.put("client_exp_ids", ExperimentManager.joinExpGroupIds());
        }
    }

    /**
     * 清除tag对应的公共统计数数据
     */
    public static void removeExtCommonStatMapByTag(String tag) {
        if (tag == null) {
            return;
        }
        EXT_TAG_COMMON_STAT_MAP.remove(tag);
    }

    public static void performSimpleEvent(@NonNull String eventId, @NonNull String key,
                                          @Nullable Map<String, String> pageInfo) {
        Map<String, String> commonData = addCommonData(pageInfo);
        // The event id and key become onEvent's first two arguments, with interval 0. When the
        // router returns this class, ("10002", "226", map) reaches the private overload as
        // category "10002" and event id "226".
        CdoRouter.getService(EventListener.class).onEvent(eventId, key, 0, commonData);
    }

    public static void updateCommonStat(String tag, String key, String value) {
        // All three values must be non-empty; the tag's map is created on first use.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            ConcurrentHashMap<String, String> commonMap = EXT_TAG_COMMON_STAT_MAP.get(tag);
            if (commonMap == null) {
                commonMap = new ConcurrentHashMap<>();
            }
            commonMap.put(key, value);
            EXT_TAG_COMMON_STAT_MAP.put(tag, commonMap);
        }
    }

    public static int getStatAppCode() {
        return STAT_APP_CODE;
    }

    /**
     * 将给定的统计数据加入到tag对应的公共统计数据中
     */
    public static void updateCommonStatMapByTag(String tag, Map<String, String> commonStatMap) {
        try {
            if (tag != null && commonStatMap != null && !commonStatMap.isEmpty()) {

                // Null keys and values are stripped first because a ConcurrentHashMap rejects them
                // and putAll would throw. Any exception in this block, such as from an
                // unmodifiable input map, is only logged.
                checkStatMap(commonStatMap);

                ConcurrentHashMap<String, String> commonMap = EXT_TAG_COMMON_STAT_MAP.get(tag);
                if (commonMap == null) {
                    commonMap = new ConcurrentHashMap<>();
                }
                commonMap.putAll(commonStatMap);
                EXT_TAG_COMMON_STAT_MAP.put(tag, commonMap);
            }
        } catch (Exception exception) {
            AppLog.debug("CdoStatManager", "updateCommonStatMapByTag error: " + exception.getMessage());
        }
    }

    public void startUpload(Context context) {
    }

    @Override
    public final void onEvent(String s, String s1, long l, @Nullable Map<String, String> map) {
        // The arguments map in order to category, event id, interval and common data.
        performSimpleEvent(s, s1, l, map);
    }
}
