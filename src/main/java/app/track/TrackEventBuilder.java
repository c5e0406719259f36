/*
 * Turns one crash into a CrashEntity for a fixed module id. handle stores the stack trace and
 * returns whatever config.b gives. buildEvent packs the id, config.a()'s annotated fields as JSON
 * text, config.c(), the stored trace, its MD5 and the current time. handle must run first, or
 * exception is null and md5 is "".
 */
package app.track;

import android.text.TextUtils;
import android.util.Log;

import com.oplus.nearx.track.b_2;

import com.oplus.nearx.visulization_assist.TrackField;

import app.crashstore.CrashEntity;

import app.trackextra.CrashExtra;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEventBuilder {
    private long moduleId;
    private String stackTrace;
    private b_2 config;

    public TrackEventBuilder(long moduleId, b_2 crashConfig) {
        this.moduleId = moduleId;
        this.config = crashConfig;
    }

    /**
     * Same field walk as in StatisticsTrackReporter, but into a JSONObject. A null extra gives
     * null, so buildEvent's toString call throws and kvProperties stays unset.
     */
    private JSONObject toJsonProperties(CrashExtra extra)
            throws JSONException, IllegalAccessException {
        if(extra == null) {
            return null;
        }
        Class cls = extra.getClass();
        JSONObject properties = new JSONObject();
        do {
            Field[] fields = cls.getDeclaredFields();
            for(Field f : fields) {
                TrackField trackField = f.getAnnotation(TrackField.class);
                if(trackField != null) {
                    String key = trackField.value();
                    if(TextUtils.isEmpty(key)) {
                        key = f.getName();
                    }
                    f.setAccessible(true);
                    Object val = f.get(extra);
                    String sVal = String.valueOf(val);

                    properties.put(key, sVal);
                }
            }
            cls = cls.getSuperclass();
        }  while(cls != null && cls != Object.class);

        return properties;
    }

    /**
     * Records the stack trace and asks the config whether it handles this crash.
     *
     * @return true if matched, false if not matched
     */
    boolean handle(Thread thread, Throwable ex) {
        // The trace is stored even when the result is false; a null ex gives "".
        stackTrace = Log.getStackTraceString(ex);
        return config.b(thread, ex);
    }

    public b_2 getConfig() {
        return config;
    }

    CrashEntity buildEvent() {
        CrashEntity event = new CrashEntity();
        event.moduleId = moduleId;
        try {
            // Any failure here leaves kvProperties unset instead of failing the whole event.
            event.kvProperties = toJsonProperties(config.a()).toString();
        } catch(Exception ig) {}
        event.moduleVersion = config.c();
        event.exception = stackTrace;
        // The hash is taken over the stack trace text, so identical traces give identical md5
        // values.
        event.md5 = Md5Util.md5Hex(event.exception);
        event.eventTime = System.currentTimeMillis();
        return event;
    }

}
