/*
 * Reads jump extras from an Intent under fixed keys. Each getter returns null for a null intent or
 * an absent extra.
 */
package app.detail.route;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.oplus.appdetail.model.guide.repository.ExtJumpParam;

import java.io.Serializable;
import java.util.HashMap;

public class JumpIntentHelper {
    @Nullable
    public static ExtJumpParam getExtJumpParam(Intent intent) {
        ExtJumpParam extJumpParam = null;
        if (intent != null) {
            Serializable params = intent.getSerializableExtra("extra.key.ext.jump.params");
            // A serializable extra of any other type is treated as absent instead of being cast.
            if (params instanceof ExtJumpParam) {
                extJumpParam = (ExtJumpParam) params;
            }
        }
        return extJumpParam;
    }

    @Nullable
    public static String getExtJumpTag(Intent intent) {
        ExtJumpParam base = getExtJumpParam(intent);
        return base != null ? base.getExtJumpTag() : null;
    }

    public static String getJumpStatPageKey(Intent intent) {
        return intent == null ? null : intent.getStringExtra("extra.key.jump.stat.page.key");
    }

    public static HashMap<String, String> getJumpStatParams(Intent intent) {
        // The cast is unchecked, so a non-HashMap extra throws ClassCastException here, and
        // entries are not verified to be strings.
        return intent == null ? null : (HashMap)intent.getSerializableExtra("extra.key.jump.stat.params");
    }
}
