// Stand-in for the maker's legacy statistics SDK (com.heytap.statistics.NearMeStatistics, not
// available). The real SDK uploads events to the maker's statistics servers; this stand-in keeps
// each event where the tracking SDK stand-in keeps its own: a row of the app's TrackEventProvider
// (app id, event tag as group, event id, properties as JSON); nothing is uploaded.
package com.heytap.statistics;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.statistics.event.CustomEvent;

import org.json.JSONObject;

import app.cyviria.TrackEventProvider;

public class NearMeStatistics {

    public static void onBaseEvent(Context context, int appId, CustomEvent event) {
        if (context == null || event == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("event_group", event.getEventTag());
        values.put("event_id", event.getEventId());
        values.put("data", new JSONObject(event.getProperties()).toString());
        values.put("app_version", "");
        values.put("event_time", System.currentTimeMillis());
        context.getContentResolver().insert(TrackEventProvider.Companion.getContentUri(), values);
    }
}
