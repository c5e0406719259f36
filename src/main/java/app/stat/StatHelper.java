package app.stat;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 统计帮助类
 */
public class StatHelper {
    /**
     * 通用点击事件统计
     *
     * @param pageTag       统计页面标识
     * @param verId         ser_version_code 的值
     * @param clickNameCode 点击事件名称，用来表示点击的控件
     */
    public static void statClick(String pageTag, int verId, String clickNameCode) {
        // version_code is always the constant 51402, whatever verId is. verId goes only into
        // ser_version_code.
        Map<String, String> map = new HashMap<>();
        map.put("version_code", String.valueOf(51402));
        map.put("ser_version_code", String.valueOf(verId));
        map.put("click_type", clickNameCode);
        sendEvent(pageTag, "10005", "1021", map);
    }

    /**
     * 通用开关事件统计
     *
     * @param pageTag    统计页面标识
     * @param verId      ser_version_code 的值
     * @param isSwitchOn true：开 false：关
     */
    public static void statSwitch(String pageTag, int verId, boolean isSwitchOn) {
        Map<String, String> map = new HashMap<>();
        map.put("version_code", String.valueOf(51402));
        map.put("ser_version_code", String.valueOf(verId));
        // Switching on sends key "200", switching off sends "400".
        sendEvent(pageTag, "10009", isSwitchOn ? "200" : "400", map);
    }

    private static void sendEvent(String pageTag, @NonNull String eventId, @NonNull String eventKey, Map<String, String> map) {
        // Copying the tag's common map keeps the stored per-tag map from being written to by
        // putAll and by addCommonData. Entries in map are put last, so they win on the same key.
        Map<String, String> commonData = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageTag));
        commonData.putAll(map);
        CdoStatManager.performSimpleEvent(eventId, eventKey, commonData);
    }

    /**
     * 简单发送统计事件
     *
     * @param pageTag  统计页面标识
     * @param eventId  统计ID
     * @param dataKey  统计码
     */
    public static void statSimple(String pageTag, String eventId, String dataKey) {
        // Even with no extra fields, the tag's common data and the global common fields are still
        // sent.
        sendEvent(pageTag, eventId, dataKey, new HashMap<>());
    }

    /**
     * 简单发送统计事件，附带 version_code
     *
     * @param pageTag  统计页面标识
     * @param eventId  统计ID
     * @param dataKey  统计码
     */
    public static void statWithVersion(String pageTag, String eventId, String dataKey) {
        Map<String, String> map = new HashMap<>();
        map.put("version_code", String.valueOf(51402));
        sendEvent(pageTag, eventId, dataKey, map);
    }

    public static void statVersion(String pageTag, int verId) {
        Map<String, String> map = new HashMap<>();
        map.put("version_code", String.valueOf(51402));
        map.put("ser_version_code", String.valueOf(verId));
        sendEvent(pageTag, "10006", "1021", map);
    }
}
