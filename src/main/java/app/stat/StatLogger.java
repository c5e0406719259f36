/*
 * Builds readable log lines for statistics events when the app is debuggable. logEvent writes the
 * category, name and duration, then formatParams groups the data. Keys from the jump-parameter,
 * guide-config and guide-content lists come first under their section titles, each group in list
 * order. Every remaining key follows in sorted order under "other". appendMap and mapToString give
 * a plain sorted rendering without sections.
 */
package app.stat;

import android.util.Log;

import com.nearme.common.util.AppUtil;

import app.common.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatLogger {
    /**
     * Fixed at class load from CdoStatManager.debuggable.
     */
    private static final boolean debugEnabled = CdoStatManager.debuggable;

    /**
     * Known keys for each section; their order here is the order they are printed in.
     */
    private final static List<String> jumpParamKeys = new ArrayList<>();
    private final static List<String> guideConfigKeys = new ArrayList<>();
    private final static List<String> guideContentKeys = new ArrayList<>();

    static {
        jumpParamKeys.add("app_file_path");
        jumpParamKeys.add("channel_pkg");
        jumpParamKeys.add("ext_app_name");
        jumpParamKeys.add("ext_app_size");
        jumpParamKeys.add("ext_ver_code");
        jumpParamKeys.add("ext_ver_name");
        jumpParamKeys.add("ext_is_64_bit");
        jumpParamKeys.add("ext_p_k");
        jumpParamKeys.add("safe_recommend_switch");
        jumpParamKeys.add("l_from");
        jumpParamKeys.add("ext_installed_ver_code");
        guideConfigKeys.add("not_guide_white_id");
        guideConfigKeys.add("guide_page_type");
        guideConfigKeys.add("is_new_guide");
        guideConfigKeys.add("is_verify");
        guideConfigKeys.add("not_guide_reason");
        guideConfigKeys.add("not_verify_white_id");
        guideConfigKeys.add("not_verify_reason");
        guideContentKeys.add("res_app_id");
        guideContentKeys.add("res_app_name");
        guideContentKeys.add("res_app_size");
        guideContentKeys.add("res_p_k");
        guideContentKeys.add("res_ver_code");
        guideContentKeys.add("res_ver_name");
        guideContentKeys.add("res_ver_id");
    }

    /**
     * An absent key prints as [key:null].
     */
    protected static void appendEntry(StringBuilder builder, Map<String, String> data, String key) {
        String value = data.get(key);
        builder.append("[").append(key).append(":").append(value).append("]");
    }

    /**
     * Walks categoryKeys rather than keys, so removing matched keys from keys does not disturb the
     * loop; each removed key is then left out of the "other" section. The title is written only
     * when at least one key matches.
     */
    private static void appendKeyGroup(StringBuilder builder, Map<String, String> data, List<String> keys, List<String> categoryKeys, String sectionTitle) {
        boolean hasTitle = false;
        for (String key : categoryKeys) {
            if (keys.contains(key)) {
                if (!hasTitle) {
                    builder.append(sectionTitle);
                    hasTitle = true;
                }
                appendEntry(builder, data, key);
                keys.remove(key);
            }
        }
    }

    public static String appendMap(StringBuilder builder, Map<String, String> data) {
        // A null builder is replaced; the returned string includes any text already in the
        // builder.
        if (builder == null) {
            builder = new StringBuilder();
        }
        if (data == null || data.isEmpty()) {
            return builder.toString();
        }

        // Entries print in sorted key order, so {b=2, a=1} gives [a:1][b:2].
        List<String> keys = new ArrayList<>(data.keySet());
        Collections.sort(keys);

        for (String key : keys) {
            appendEntry(builder, data, key);
        }
        return builder.toString();
    }

    public static String mapToString(Map<String, String> data) {
        return appendMap(null, data);
    }

    public static String formatParams(Map<String, String> data) {
        // Null data returns null and empty data returns an empty string. For example, {l_from=x,
        // a=1, res_p_k=p} gives JumpParam: [l_from:x], then GuideContent: [res_p_k:p], then other:
        // [a:1], each on a new line; the GuideConfig title has no trailing space.
        String result = null;
        if (data != null) {
            List<String> keys = new ArrayList<>(data.keySet());
            Collections.sort(keys);

            StringBuilder builder = new StringBuilder();
            appendKeyGroup(builder, data, keys, jumpParamKeys, "\r\nJumpParam: ");
            appendKeyGroup(builder, data, keys, guideConfigKeys, "\r\nGuideConfig:");
            appendKeyGroup(builder, data, keys, guideContentKeys, "\r\nGuideContent: ");

            boolean hasOther = false;
            for (String key : keys) {
                if (!hasOther) {
                    builder.append("\r\nother: ");
                    hasOther = true;
                }
                appendEntry(builder, data, key);
            }

            result = builder.toString();
        }
        return result;
    }

    public static void logEvent(String category, String eventId, long duration, Map<String, String> commonData) {
        // Nothing is built unless debugEnabled was true at class load.
        if (!debugEnabled) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // The line starts like [category:10002][name:226][duration:0], followed by the formatted
        // data when there is any.
        builder.append("[category:").append(category).append("]");
        builder.append("[name:").append(eventId).append("]");
        builder.append("[duration:").append(duration).append("]");

        if (commonData != null && !commonData.isEmpty()) {
            builder.append(formatParams(commonData));
        }

        if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
            AppLog.info("appdetail_stat", builder.toString());
        } else {
            Log.i("appdetail_stat", builder.toString());
        }
    }

}
