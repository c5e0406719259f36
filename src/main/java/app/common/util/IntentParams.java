/*
 * Looks up a string parameter by key, preferring the URI query and falling back to an Intent
 * extra.
 */
package app.common.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentParams {

    public static String getParam(String key, Uri uri, Intent intent) {
        String stringValue = null;
        if (uri != null) {
            try {
                stringValue = uri.getQueryParameter(key);
            } catch (Exception e) {
                //ignore
            }
        }
        try {
            // The extra is read only when the query gave null or an empty string, so "?id=" falls
            // through to the Intent while "?id=5" returns "5"; failures in either lookup are
            // swallowed and leave null.
            if (TextUtils.isEmpty(stringValue)) {
                if (intent != null) {
                    stringValue = intent.getStringExtra(key);
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return stringValue;
    }
}
