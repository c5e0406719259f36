/*
 * Sends a crash entity to the statistics SDK as a custom event under the entity's module id, with
 * its TrackField-annotated fields as string properties. One lazily created instance is shared
 * through the holder class.
 */
package app.track;

import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;
import com.oplus.nearx.visulization_assist.TrackField;

import com.oplus.nearx.track.a_2;

import app.crashstore.CrashEntity;

import app.trackextra.CrashExtra;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class StatisticsTrackReporter extends a_2 {

    private static class Holder {
        private static final StatisticsTrackReporter INSTANCE = new StatisticsTrackReporter();
    }

    public static a_2 getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Walks the class and its superclasses up to Object, collecting each TrackField field. The key
     * is the annotation value, or the field name when that is empty. The value is String.valueOf,
     * so a null field becomes "null". When keys collide, the superclass field is read later and
     * wins.
     */
    private Map<String, String> collectTrackFields(CrashExtra extra) throws IllegalAccessException {
        if(extra == null) {
            return null;
        }
        Class cls = extra.getClass();
        Map<String, String> kvMap = new HashMap<>();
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

                    kvMap.put(key, sVal);
                }
            }
            cls = cls.getSuperclass();
        }  while(cls != null && cls != Object.class);

        return kvMap;
    }

    @Override
    public boolean a(CrashEntity crashEntity) {
        try {
            // The entity itself is passed as the extra, so its own annotated fields become the
            // properties.
            Map<String, String> kvProperties = collectTrackFields(crashEntity);
            CustomEvent customEvent =
                    new CustomEvent("01_0000", "01_0000_01", kvProperties);
            NearMeStatistics.onBaseEvent(AppContextHolder.getContext(),
                    (int) crashEntity.moduleId, customEvent);
            return true;
        } catch (Throwable ig) {
            return false;
        }
    }
}
