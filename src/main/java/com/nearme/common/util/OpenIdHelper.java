/*
 * Caches three device ids and an OUID limit status in memory and in a private preferences file,
 * with the ids stored AES-encrypted, and joins the ids into a slash-separated open id. getOpenId
 * first loads stored values. If any needed value is missing, it starts a one-time background fetch
 * from the id SDK and blocks the caller until that fetch ends or the timeout passes; otherwise it
 * returns at once and refreshes in the background. The fetch thread stores new values, rebuilds
 * the open id, tells registered listeners about changed ids, and sends empty fields or timeouts to
 * an optional stat provider, at most once per message per day. The public getters fall back to
 * getOpenId while nothing is cached yet.
 */
package com.nearme.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import openidsdk.JumpTargetBase;
import idsource.IdSource;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OpenIdHelper {

    private static final String TAG = "OpenIdHelper";
    /**
     * Used by both setEncodedId and getDecodedId, so it must stay the same between runs for stored
     * ids to be read back.
     */
    private static final String OPENID_AES_KEY = "YOUR_OPENID_AES_KEY";
    /**
     * Set when the SDK reports OUID as not supported; OUID_LIMIT_CLOSE is used when it is
     * supported or the query fails.
     */
    private static final int OUID_LIMIT_OPEN = 1;
    private static final int OUID_LIMIT_CLOSE = 0;
    /**
     * Marks an unloaded limit status, an unset timeout or a missing error day.
     */
    private static final int INVALID = -1;
    private static final String SP_NAME = "openid_config";
    /**
     * Preference keys for the stored values; the key strings, not the constant names, decide which
     * existing data is read.
     */
    private static final String KEY_DUID = "vaid";
    private static final String KEY_OUID = "oaid";
    private static final String KEY_GUID = "udid";
    private static final String KEY_OUID_LIMIT_STATUS = "oaid_switch";
    /**
     * Used by putError to remember which error messages were already reported on the current day.
     */
    private static final String P_STAT_ERROR_DAY = "stat.error.day";
    private static final String P_STAT_ERROR_UPLOAD = "stat.error.upload";
    /**
     * 获取 OpenId 的默认超时时间
     */
    private static final long DEFAULT_TIMEOUT = 3000;
    /**
     * Stores the custom timeout so it survives restarts; getTimeoutTime reads it back.
     */
    private static final String KEY_GET_OPENID_TIMEOUT_TIME = "openid_timeout_time";

    /**
     * Called from the fetch thread and from the main-thread timeout; costDuration is always the
     * configured timeout, not a measured time.
     */
    public interface IOpenIdStatProvider {
        /**
         * 上报 OpenId 总体获取状态
         *
         * @param status       0 为 OpenId 获取超时; 1 为 OpenId 存在字段为空
         * @param costDuration 超时时长
         * @param extraMessage 额外消息
         */
        void reportOpenIdStat(String status, long costDuration, String extraMessage);
    }

    /**
     * Unlike getOUIDLimitStatus, this never starts a fetch and does not cache the stored value; it
     * returns -1 if nothing was ever stored.
     */
    public static int getOUIDLimitStatusFromCache() {
        if (sOUIDLimitStatus != INVALID) {
            return sOUIDLimitStatus;
        } else {
            int ouidLimitStatus = getOUIDLimitStatusFromLocal();
            return ouidLimitStatus;
        }
    }

    private static int getOUIDLimitStatusFromLocal() {
        return getSp().getInt(KEY_OUID_LIMIT_STATUS, INVALID);
    }

    /**
     * Public getters pass isRemoteCall false, so they return the cached value or run getOpenId
     * first; the SDK is queried directly only from the fetch thread.
     */
    @NonNull
    public static String getGUID() {
        return getGUID(false);
    }

    @NonNull
    public static String getOUID() {
        return getOUID(false);
    }

    @NonNull
    public static String getDUID() {
        return getDUID(false);
    }

    @NonNull
    public static int getOUIDLimitStatus() {
        return getOUIDLimitStatus(false);
    }

    /**
     * 提供外部修改获取 OpenId 的自定义超时时间
     *
     * @param timeout 超时时长
     */
    public static void setGetOpenIdTimeoutTime(long timeout) {
        if (sDebug) {
            Log.d(TAG, "setGetOpenIdTimeoutTime" + " = " + timeout);
        }
        // Negative values are ignored. The new value applies only to fetches not yet started; for
        // example, 5000 makes a later blocked getOpenId wait up to 6000 ms.
        if (timeout >= 0) {
            sTimeoutTime = timeout;
            getSp().edit().putLong(KEY_GET_OPENID_TIMEOUT_TIME, sTimeoutTime).apply();
        }
    }

    /**
     * 是否关闭GUID，关闭后将不返回GUID
     */
    public static void setGUIDClose(boolean guidClose) {
        if (sDebug) {
            Log.d(TAG, "setGUIDClose = " + guidClose);
        }
        // The in-memory sGUID is cleared only on the next getGUID call; this removes only the
        // stored copy.
        sGUIDClose.set(guidClose);
        if (guidClose) {
            removeId(KEY_GUID);
        }
    }

    public static void setOpenIdStatProvider(IOpenIdStatProvider provider) {
        sOpenIdStat = provider;
    }

    /**
     * The set ignores duplicates, so adding an already registered listener returns false.
     */
    public static boolean addIdChangedListener(IIdChangeListener listener) {
        if (listener == null) {
            return false;
        }
        return IIdChangeListeners.add(listener);
    }

    public static boolean removeIdChangedListener(IIdChangeListener listener) {
        if (listener == null) {
            return false;
        }
        return IIdChangeListeners.remove(listener);
    }

    /**
     * Read once at class load; showToastInMainThreadWhenDebuggable checks the debug state again on
     * every call.
     */
    private static boolean sDebug = AppUtil.isDebuggable(AppUtil.getAppContext());

    /**
     * sOpenId stays null until built; once it is set, getOpenId returns it without further work.
     */
    private static volatile String sGUID, sOUID, sDUID, sOpenId;
    private static volatile boolean openIdSdkInitialized = false;
    private static volatile boolean openIdInited = false;
    /**
     * -1 until getTimeoutTime loads it from preferences or the setter assigns it.
     */
    private static volatile long sTimeoutTime = INVALID;
    private static volatile int sOUIDLimitStatus = INVALID;
    /**
     * Monitor shared by the waiting getOpenId caller, the fetch thread and the timeout runnable.
     */
    private static final Object OPEN_ID_SYNC_OBJ = new Object();
    private static AtomicBoolean sGUIDClose = new AtomicBoolean(false);
    /**
     * Never reset, so the remote fetch runs at most once per process.
     */
    private static AtomicBoolean sHasCallRemoteOpenId = new AtomicBoolean(false);
    private static volatile IOpenIdStatProvider sOpenIdStat = null;
    /**
     * Read and written only while holding OPEN_ID_SYNC_OBJ.
     */
    private static boolean mIsWait = false;
    private static CopyOnWriteArraySet<IIdChangeListener> IIdChangeListeners = new CopyOnWriteArraySet<>();

    /**
     * Internal listener that passes each change on to every registered listener.
     */
    private static IIdChangeListener idChangeListener = new IIdChangeListener() {
        @Override
        public void notifyIdChanged(IIdChangeListener.IdType idType, String oldId, String newId) {
            for (IIdChangeListener IIdChangeListener : IIdChangeListeners) {
                IIdChangeListener.notifyIdChanged(idType, oldId, newId);
            }
        }
    };

    /**
     * 获取匿名化ID
     */
    @NonNull
    public static String getOpenId() {
        // Warns in debug builds because this call may block for the whole timeout.
        showToastInMainThreadWhenDebuggable("getOpenId");
        if (sOpenId != null) {
            return sOpenId;
        }
        // Loads missing values from preferences; getDecodedId returns null for absent keys, so the
        // empty checks below treat them as missing.
        if (TextUtils.isEmpty(sGUID)) {
            sGUID = getDecodedId(KEY_GUID);
        }
        if (TextUtils.isEmpty(sOUID)) {
            sOUID = getDecodedId(KEY_OUID);
        }
        if (TextUtils.isEmpty(sDUID)) {
            sDUID = getDecodedId(KEY_DUID);
        }
        if (sOUIDLimitStatus == INVALID) {
            sOUIDLimitStatus = getOUIDLimitStatusFromLocal();
        }
        if (sDebug) {
            Log.d(TAG, "after decode, spGUID = " + sGUID + ", spOUID = " + sOUID + ", spDUID = " + sDUID + ", spOUIDLimitStatus = " + sOUIDLimitStatus);
        }

        long timeoutTime = getTimeoutTime();
        // A missing GUID counts only while GUID is not closed. For example, with GUID closed and
        // OUID, DUID and status stored, the else branch runs and nothing blocks.
        if ((TextUtils.isEmpty(sGUID) && !sGUIDClose.get()) || TextUtils.isEmpty(sOUID) || TextUtils.isEmpty(sDUID) || sOUIDLimitStatus == INVALID) {
            // need=true also posts a main-thread timer, so a waiter is woken and a timeout is
            // reported if the fetch is slow.
            getRemoteOpenId(timeoutTime, true);

            // Blocks for up to timeout + 1000 ms, or until the fetch thread or timer wakes it.
            waitOpenIdLock(timeoutTime);

            // If the fetch has not finished, the id is built from whatever was loaded; with
            // nothing stored it is "///".
            if (sOpenId == null) {
                sOpenId = buildOpenId(sGUID, sOUID, sDUID);
            }

            // Falls back to 0 so later getters do not trigger another wait for the status.
            if (sOUIDLimitStatus == INVALID) {
                sOUIDLimitStatus = OUID_LIMIT_CLOSE;
            }
            openIdInited = true;
        } else {
            // Every value is available, so the id is returned at once and the refresh runs without
            // a timer; when it finishes, it replaces sOpenId.
            sOpenId = buildOpenId(sGUID, sOUID, sDUID);
            openIdInited = true;

            getRemoteOpenId(timeoutTime, false);
        }

        return sOpenId;
    }

    private static void getRemoteOpenId(final long timeoutTime, boolean need) {
        // Only the first caller starts the fetch; later callers go straight to waiting or
        // returning.
        if (!sHasCallRemoteOpenId.getAndSet(true)) {
            if (sDebug) {
                Log.d(TAG, "start to get openid async, thread = " + Thread.currentThread().getId() + ", shouldCreateTimer = " + need + ", timeout = " + timeoutTime);
            }

            try {
                // A timer is needed only when a caller blocks in waitOpenIdLock.
                final Handler handler = need ? new Handler(Looper.getMainLooper()) : null;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sDebug) {
                                Log.d(TAG, "get openid time is over");
                            }
                            // Releases the waiting caller on timeout; the report is sent only the
                            // first time this message is seen each day.
                            weakUpOpenIdLock();

                            if (sOpenIdStat != null && putError("get openid time is over")) {
                                sOpenIdStat.reportOpenIdStat("0", timeoutTime, null);
                            }
                        }
                    }, timeoutTime);
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Takes a snapshot before the remote getters overwrite the static
                            // fields, so changes can be detected.
                            String oldGUID = sGUID;
                            String oldOUID = sOUID;
                            String oldDUID = sDUID;
                            int oldOUIDLimitStatus = sOUIDLimitStatus;
                            // Each remote getter updates its static field only on a non-empty
                            // result, so a failed query keeps the old id.
                            String newGUID = getGUID(true);
                            String newOUID = getOUID(true);
                            String newDUID = getDUID(true);
                            int newOUIDLimitStatus = getOUIDLimitStatus(true);
                            if (sDebug) {
                                Log.d(TAG, "getOpenId for remote, oldGUID = " + oldGUID + ", oldOUID = " + oldOUID + ", oldDUID = " + oldDUID + ", oldOUIDLimitStatus = " + oldOUIDLimitStatus);
                                Log.d(TAG, "getOpenId for remote, curGUID = " + newGUID + ", curOUID = " + newOUID + ", curDUID = " + newDUID + ", curOUIDLimitStatus = " + newOUIDLimitStatus);
                            }
                            // setEncodedId skips empty values, so the stored id is kept when the
                            // SDK returns nothing.
                            setEncodedId(KEY_GUID, newGUID);
                            setEncodedId(KEY_OUID, newOUID);
                            setEncodedId(KEY_DUID, newDUID);
                            // Always stored, because getOUIDLimitStatus(true) never returns -1.
                            setOUIDLimitStatus(newOUIDLimitStatus);
                            sOpenId = buildOpenId(sGUID, sOUID, sDUID);
                            if (handler != null) {
                                // Cancels the pending timer so a successful fetch does not also
                                // report a timeout.
                                handler.removeCallbacksAndMessages(null);
                            }
                            String result = "1";
                            // Listeners are notified only when both the old and new ids are
                            // non-empty and differ, so the first retrieval on a fresh install
                            // notifies nothing.
                            if (!TextUtils.isEmpty(newGUID) && !TextUtils.isEmpty(oldGUID) && !newGUID.equals(oldGUID)) {
                                idChangeListener.notifyIdChanged(IIdChangeListener.IdType.GUID, oldGUID, newGUID);
                            }
                            if (!TextUtils.isEmpty(newOUID) && !TextUtils.isEmpty(oldOUID) && !newOUID.equals(oldOUID)) {
                                idChangeListener.notifyIdChanged(IIdChangeListener.IdType.OUID, oldOUID, newOUID);
                            }
                            if (!TextUtils.isEmpty(newDUID) && !TextUtils.isEmpty(oldDUID) && !newDUID.equals(oldDUID)) {
                                idChangeListener.notifyIdChanged(IIdChangeListener.IdType.DUID, oldDUID, newDUID);
                            }

                            if (sOpenIdStat != null) {
                                // Builds one digit per id. For example, an empty GUID with GUID
                                // not closed and the other two present gives "011", which is
                                // reported with status "1".
                                String ret = ((TextUtils.isEmpty(newGUID) && !sGUIDClose.get()) ? 0 : 1) + ""
                                        + (TextUtils.isEmpty(newOUID) ? 0 : 1) + ""
                                        + (TextUtils.isEmpty(newDUID) ? 0 : 1);
                                if (ret.contains("0") && putError("openid status error" + ret)) {//存在一个为空，就为异常
                                    sOpenIdStat.reportOpenIdStat(result, getTimeoutTime(), ret);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after an exception, so a blocked caller is released right
                            // away.
                            weakUpOpenIdLock();
                        }
                    }
                }).start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loaded lazily; if nothing was stored, the default is 3000 ms.
     */
    private static long getTimeoutTime() {
        if (sTimeoutTime < 0) {
            sTimeoutTime = getSp().getLong(KEY_GET_OPENID_TIMEOUT_TIME, DEFAULT_TIMEOUT);
        }
        return sTimeoutTime;
    }

    private static void removeId(String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * Empty ids or keys are not written, so they never replace a stored value.
     */
    private static void setEncodedId(String key, String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            String encodedId = AESEncoder.encryptByKey(OPENID_AES_KEY, value);
            getSp().edit().putString(key, encodedId).apply();
        }
    }

    private static void setOUIDLimitStatus(int value) {
        getSp().edit().putInt(KEY_OUID_LIMIT_STATUS, value).apply();
    }

    /**
     * Null parts become empty; for example, ("a", null, "c") gives "/a//c".
     */
    private static String buildOpenId(String guid, String ouid, String duid) {
        return "/" + (guid == null ? "" : guid) + "/" + (ouid == null ? "" : ouid) + "/" + (duid == null ? "" : duid);
    }

    /**
     * Double-checked locking on a volatile flag, so the SDK is initialised once even when several
     * threads call this at once.
     */
    private static void initOpenIdSdk(Context context) {
        if (!openIdSdkInitialized) {
            synchronized (OpenIdHelper.class) {
                if (!openIdSdkInitialized) {
                    JumpTargetBase.init(context);
                    openIdSdkInitialized = true;
                }
            }
        }
    }

    @NonNull
    private static String getGUID(boolean isRemoteCall) {
        // A closed GUID always reads as "" and clears the in-memory copy.
        if (sGUIDClose.get()) {
            sGUID = "";
            return "";
        }
        showToastInMainThreadWhenDebuggable("getGUID");
        if (!isRemoteCall) {
            if (!TextUtils.isEmpty(sGUID)) {
                return sGUID;
            }
            // The first call runs the full getOpenId flow, which may block, and then returns
            // whatever sGUID holds afterwards.
            if (!openIdInited) {
                getOpenId();
                return sGUID;
            }
        }
        // Remote path: asks the SDK, ignores its exceptions and keeps the previous value when the
        // result is empty.
        String result = null;
        Context context = AppUtil.getAppContext().getApplicationContext();
        initOpenIdSdk(context);
        try {
            result = JumpTargetBase.getInstance(context, IdSource.GUID).getGuid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            sGUID = result;
        }
        return sGUID;
    }

    @NonNull
    private static String getOUID(boolean isRemoteCall) {
        showToastInMainThreadWhenDebuggable("getOUID");
        if (!isRemoteCall) {
            // Checks for null rather than empty, unlike getGUID, so a cached empty string is
            // returned as is.
            if (sOUID != null) {
                return sOUID;
            }
            if (!openIdInited) {
                getOpenId();
                return sOUID;
            }
        }
        String result = null;
        Context context = AppUtil.getAppContext().getApplicationContext();
        initOpenIdSdk(context);
        try {
            result = JumpTargetBase.getInstance(context, IdSource.OUID).getOuid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            sOUID = result;
        }

        return sOUID;
    }

    @NonNull
    private static String getDUID(boolean isRemoteCall) {
        showToastInMainThreadWhenDebuggable("getDUID");
        if (!isRemoteCall) {
            if (sDUID != null) {
                return sDUID;
            }
            if (!openIdInited) {
                getOpenId();
                return sDUID;
            }
        }
        String result = null;
        Context context = AppUtil.getAppContext().getApplicationContext();
        initOpenIdSdk(context);
        try {
            result = JumpTargetBase.getInstance(context, IdSource.DUID).getDuid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            sDUID = result;
        }

        return sDUID;
    }

    @NonNull
    private static int getOUIDLimitStatus(boolean isRemoteCall) {
        showToastInMainThreadWhenDebuggable("getOUIDLimitStatus");
        if (!isRemoteCall) {
            if (sOUIDLimitStatus != INVALID) {
                return sOUIDLimitStatus;
            }
            if (!openIdInited) {
                getOpenId();
                return sOUIDLimitStatus;
            }
        }
        int result = INVALID;
        Context context = AppUtil.getAppContext().getApplicationContext();
        initOpenIdSdk(context);
        try {
            // Supported maps to 0 and unsupported to 1; if the call throws, result stays -1 and
            // becomes 0 below.
            boolean supported = JumpTargetBase.getInstance(context, IdSource.OUID).isSupported();
            result = supported ? OUID_LIMIT_CLOSE : OUID_LIMIT_OPEN;
        } catch (Exception e) {
            e.printStackTrace();
        }

        sOUIDLimitStatus = (result == INVALID ? OUID_LIMIT_CLOSE : result);

        return sOUIDLimitStatus;
    }

    private static void showToastInMainThreadWhenDebuggable(String method) {
        if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
            // Warns only on the main thread, where the blocking getters should not be called.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ToastUtil.getInstance(AppUtil.getAppContext()).showLongToast("must not call call in main thread, method = " + method);
            }
        }
    }

    private static void waitOpenIdLock(long timeoutTime) {
        synchronized (OPEN_ID_SYNC_OBJ) {
            try {
                if (sDebug) {
                    Log.d(TAG, "thread is getting, wait in, thread = " + Thread.currentThread().getId());
                }
                // The loop ends after the first wake-up or timeout, since the flag is cleared
                // right after wait. A notify sent before this wait starts is not remembered, so
                // the wait then ends only by its own timeout, for example 4000 ms for a 3000 ms
                // timeout.
                mIsWait = true;
                while (mIsWait) {
                    //防止永久等待，这里等待时间为超时时间+1s
                    OPEN_ID_SYNC_OBJ.wait(timeoutTime + 1000);
                    mIsWait = false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (sDebug) {
                Log.d(TAG, "wake up thread = " + Thread.currentThread().getId());
            }
        }
    }

    /**
     * Wakes every thread waiting in waitOpenIdLock; called by the timeout runnable and at the end
     * of the fetch thread.
     */
    private static void weakUpOpenIdLock() {
        if (sDebug) {
            Log.d(TAG, "weakUpOpenIdLock");
        }
        synchronized (OPEN_ID_SYNC_OBJ) {
            try {
                OPEN_ID_SYNC_OBJ.notifyAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when msg was not yet recorded today and records it. On a new day, the set is
     * reset to just msg and the day is stamped with the current time, so each message can be
     * reported once per calendar day.
     */
    private static boolean putError(String msg) {
        long errorDay = getSp().getLong(P_STAT_ERROR_DAY, INVALID);
        if (isToday(errorDay)) {
            Set<String> uploadSet = getSp().getStringSet(P_STAT_ERROR_UPLOAD, null);
            boolean create = false;
            if (uploadSet == null) {
                uploadSet = new HashSet<String>();
                create = true;
            }

            if (uploadSet.contains(msg)) {
                return false;
            }

            // The set returned by getStringSet must not be modified, so a copy is changed and
            // written back.
            if (!create) {
                uploadSet = new HashSet<String>(uploadSet);
            }
            uploadSet.add(msg);

            SharedPreferences.Editor editor = getSp().edit();
            editor.putStringSet(P_STAT_ERROR_UPLOAD, uploadSet);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = getSp().edit();
            editor.putLong(P_STAT_ERROR_DAY, System.currentTimeMillis());
            Set<String> uploadSet = new HashSet<String>();
            uploadSet.add(msg);
            editor.putStringSet(P_STAT_ERROR_UPLOAD, uploadSet);
            editor.apply();
        }
        return true;
    }

    /**
     * Compares year, month and day in the default time zone; -1 means no day was stored.
     */
    private static boolean isToday(long timeMillis) {
        if (INVALID == timeMillis) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeMillis));
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTime(new Date());

        return calendarToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calendarToday.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && calendarToday.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static SharedPreferences getSp() {
        return AppUtil.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a missing or empty entry so callers treat it as absent; otherwise it
     * decrypts with the same key used for storing.
     */
    private static String getDecodedId(String key) {
        String value = getSp().getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return AESDecoder.decryptByKey(OPENID_AES_KEY, value);
    }

}
