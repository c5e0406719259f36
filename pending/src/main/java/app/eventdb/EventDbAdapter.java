/*
 * Records and reads event counters through the content URIs from EventUris. Each method passes
 * ContentValues or a JSONObject to a DefaultResolverAdapter built from the context. This adapter
 * and its EventUris are both process-wide singletons, so the context and appId of the first
 * getInstance call fix every later URI.
 */
package app.eventdb;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.nearx.track.internal.utils.t_2;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDbAdapter {

    private static EventDbAdapter instance;
    private final EventUris uris;
    private ResolverAdapter adapter;

    private EventDbAdapter(Context context, String appId) {
        uris = EventUris.getInstance(appId);
        adapter = new DefaultResolverAdapter(context);
    }

    /**
     * Later calls ignore their arguments and return the first instance, even when they pass a
     * different appId.
     */
    public static EventDbAdapter getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new EventDbAdapter(context, appId);
        }
        return instance;
    }

    /**
     * The long id is stored under the key appId, and the return value is whatever the resolver
     * adapter's insert yields.
     */
    public int insertRecord(long id, int dataType, int value, int insertSize) {
        ContentValues cv = new ContentValues();
        cv.put("appId", id);
        cv.put("dataType", dataType);
        cv.put("uploadType", value);
        cv.put("insertSize", insertSize);
        return adapter.insert(uris.getRecordCountUri(), cv);
    }

    public void updateActivityStartedCount(int count) {
        try {
            adapter.update(uris.getActivityStartedCountUri(), new JSONObject().put("value", count));
        } catch (JSONException e) {
            t_2.b().c("DbAdapter", e.toString(), null);
        }
    }

    public int queryRecordCount() {
        // Reads the record-count URI that insertRecord writes. Returns 0 when nothing comes back. A
        // non-numeric first entry throws NumberFormatException.
        String[] countRecords = adapter.query(uris.getRecordCountUri(), 1);
        if (countRecords != null && countRecords.length > 0) {
            return Integer.parseInt(countRecords[0]);
        }
        return 0;
    }

    /**
     * Uses the same keys as insertRecord except insertSize, sends them to the reset URI and drops
     * the insert result.
     */
    public void insertResetRecord(long id, int dataType, int value) {
        ContentValues cv = new ContentValues();
        cv.put("appId", id);
        cv.put("dataType", dataType);
        cv.put("uploadType", value);
        adapter.insert(uris.getResetRecordCountUri(), cv);
    }
}
