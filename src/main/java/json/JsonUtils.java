/*
 * One Gson instance serves every conversion; Gson is thread-safe, so the static field can be used
 * from any thread.
 */
package json;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion of stored and cached objects (Gson). Failures and empty input give null.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value, Type type) {
        if (value == null) {
            return null;
        }
        try {
            // Passing the Type lets generic values, such as a List of some element type, be
            // written with that element type.
            return GSON.toJson(value, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON throws JsonSyntaxException, which is caught here, so callers get the
            // same null as for empty input.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
