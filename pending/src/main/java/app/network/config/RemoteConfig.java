/*
 * Keeps a process-wide string key/value configuration delivered by a remote response and mirrors
 * it to SharedPreferences so it survives restarts. init opens the preferences store and reloads
 * the last saved map into memory. Later, the success path of updateListener hands each response to
 * applyResponse, which replaces the in-memory map and writes the map and its update time back. On
 * disk the map is flat text of key##value pairs joined by &&, written by serializeConfig and read
 * back by parseConfigString. The two methods that modify configMap are static synchronized, so
 * they share the class lock.
 */
package app.network.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.network.util.NetAppUtil;

import java.util.HashMap;
import java.util.Map;

import network.LegacyResultCallback;
import network.model.RemoteConfigResponse;
import network.remote.RemoteConfigCallback;

public class RemoteConfig {

    /**
     * Stored by init and replaced on each later init call.
     */
    private static RemoteConfigCallback configCallback;

    /**
     * In-memory copy of the latest config. loadLocalConfig and applyResponse each clear and refill
     * it as a whole while holding the class lock.
     */
    private static Map<String, String> configMap = new HashMap<>();

    /**
     * Both listener outcomes set this back to false once a request finishes.
     */
    private static boolean updating = false;

    private static long lastRequestTime = 0;

    /**
     * Wall-clock milliseconds of the last accepted response. It stays 0 until a response is stored
     * or a saved time is loaded.
     */
    private static long lastUpdateTime = 0;

    /**
     * Null until init runs. applyResponse and loadLocalConfig dereference it, so init must be
     * called before either of them.
     */
    private static SharedPreferences prefs = null;

    /**
     * Request callback. Failure only clears updating, while success applies the response first and
     * clears updating afterwards, so the flag drops only once the new map is in place.
     */
    static LegacyResultCallback<RemoteConfigResponse> updateListener = new LegacyResultCallback<RemoteConfigResponse>() {
        @Override
        public void onFailure(int transactionId, int errorCode, int messageType, Object errorMessage) {
            Log.i("RemoteConfig", "RemoteConfig updateRemoteConfig fail");
            updating = false;
        }

        @Override
        public void onSuccess(int transactionId, int messageType, int responseCode, RemoteConfigResponse result) {
            Log.i("RemoteConfig", "RemoteConfig updateRemoteConfig succ");
            applyResponse(result);
            updating = false;
        }
    };

    /**
     * A null response or any non-zero code is ignored, leaving the previous map and the saved data
     * untouched. A code-0 response replaces the map entirely: keys absent from the new response
     * disappear. A null or empty config set leaves the map empty and serializes to null. The
     * timestamp and the text are written in two separate edits.
     */
    private synchronized static void applyResponse(RemoteConfigResponse response) {
        if (response == null || response.getCode() != 0) {
            Log.i("RemoteConfig", "RemoteConfig updateRemoteConfig result error");
            return;
        }
        configMap.clear();
        lastUpdateTime = System.currentTimeMillis();
        if (response.getConfigs() != null && !response.getConfigs().isEmpty()) {
            configMap.putAll(response.getConfigs());
        }
        // For {a=1, b=2} the stored text is a##1&&b##2, with entries in HashMap iteration order.
        String s = serializeConfig(response.getConfigs());
        prefs.edit().putLong("key_last_update_time", lastUpdateTime).apply();
        prefs.edit().putString("key_remote_config", s).apply();
        Log.i("RemoteConfig", "RemoteConfig updateRemoteConfig savedata: " + s);

    }

    /**
     * prefs must be assigned before loadLocalConfig runs, because that method reads from it.
     * Calling init again re-reads the saved map and replaces the callback.
     */
    public synchronized static void init(RemoteConfigCallback callback) {
        Log.i("RemoteConfig", "RemoteConfig init");
        prefs = NetAppUtil.getAppContext().getSharedPreferences("net_remote_config", Context.MODE_PRIVATE);
        loadLocalConfig();
        configCallback = callback;
    }

    private synchronized static void loadLocalConfig() {
        configMap.clear();
        // Falls back to 0 when no update time was ever saved.
        lastUpdateTime = prefs.getLong("key_last_update_time", 0);
        Map map = parseConfigString(prefs.getString("key_remote_config", null));
        if (map != null && !map.isEmpty()) {
            configMap.putAll(map);
        }
        if (configMap.isEmpty()) {
            Log.i("RemoteConfig", "RemoteConfig loadLocalConfig: empty");
        } else {
            for (Map.Entry entry : configMap.entrySet()) {
                Log.i("RemoteConfig", "RemoteConfig loadLocalConfig: [" + (String) entry.getKey() + "," + (String) entry.getValue() + "]");
            }
        }


    }

    /**
     * Reverses serializeConfig: it splits the text on && into entries and each entry on ##,
     * keeping only entries with exactly two non-empty parts. For a##1&&b&&c## only a=1 survives,
     * because b has no separator and c## splits to a single part. If nothing survives it returns
     * null rather than an empty map.
     */
    private synchronized static Map<String, String> parseConfigString(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] split = str.split("&&");
        if (split == null || split.length <= 0) {
            return null;
        }
        Map<String, String> configs = new HashMap<>();
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                // Both separators have no special regex meaning, so split matches them literally.
                // A value that itself contains ## splits into three or more parts, and that entry
                // is dropped.
                String[] keyAndValues = s.split("##");
                if (keyAndValues != null && keyAndValues.length == 2) {
                    String key = keyAndValues[0];
                    String value = keyAndValues[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        configs.put(key, value);
                    }
                }
            }
        }
        if (!configs.isEmpty()) {
            return configs;
        }
        return null;
    }

    /**
     * Entries with an empty key or value are skipped, and count makes sure && goes only between
     * entries that were written. If every entry is skipped, the result is the empty string, not
     * null.
     */
    private synchronized static String serializeConfig(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        StringBuilder configStr = new StringBuilder();
        // 跟踪是否已添加第一个键值对
        int count = 0;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // 查询key和value,空则忽略
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            if (count > 0) {
                configStr.append("&&");
            }
            count++;
            // 添加键值对到配置字符串中
            configStr.append(key).append("##").append(value);
        }

        return configStr.toString();
    }

}
