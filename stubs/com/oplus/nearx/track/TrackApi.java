// Stand-in for the maker's tracking SDK entry (com.oplus.nearx.track.TrackApi, not available;
// obfuscated member names kept as the app calls them). The real SDK batches events and uploads
// them to the maker's statistics servers. This stand-in records every event of an initialised
// app id in a local SQLite database ("nearx_track_stand_in.db", table events) so it can be read
// back with getEvents(); nothing is uploaded.
//   TrackApi.u            the SDK (companion): f(log on), l(application, config) set-up,
//                         i(appId) the instance of one app id
//   TrackApi.c_2 / .a_2   SDK config and its builder (region; c: test environment; d: enabled)
//   TrackApi.b_2 / .a_2   an app id's config and builder (app key, secret; f: app version)
//   instance A(config)    initialise the app id; F(group, id, data) track one event
package com.oplus.nearx.track;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackApi {

    private static final String TAG = "TrackApi";

    public static final Companion u = new Companion();

    private final long appId;
    private volatile b_2 appConfig;

    private TrackApi(long appId) {
        this.appId = appId;
    }

    public long getAppId() {
        return appId;
    }

    /** Initialises this app id; false before the SDK was set up with l(...). */
    public boolean A(b_2 config) {
        if (u.application == null || config == null) {
            return false;
        }
        this.appConfig = config;
        return true;
    }

    /** Records one event; false when the SDK or this app id is not initialised. */
    public boolean F(String eventGroup, String eventId, Map<String, String> data) {
        if (appConfig == null || u.application == null || eventGroup == null || eventId == null) {
            if (u.logOn) {
                Log.w(TAG, "event dropped, app " + appId + " not initialised: " + eventGroup + "/" + eventId);
            }
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("event_group", eventGroup);
        values.put("event_id", eventId);
        values.put("data", new JSONObject(data == null ? new HashMap<String, String>() : data).toString());
        values.put("app_version", appConfig.appVersion);
        values.put("event_time", System.currentTimeMillis());
        u.db().getWritableDatabase().insert("events", null, values);
        if (u.logOn) {
            Log.d(TAG, "track " + appId + " " + eventGroup + "/" + eventId + " " + data);
        }
        return true;
    }

    /** The events recorded for this app id, oldest first: group, id and data of each. */
    public List<Event> getEvents() {
        List<Event> events = new ArrayList<>();
        if (u.application == null) {
            return events;
        }
        try (Cursor cursor = u.db().getReadableDatabase().query("events",
                new String[]{"event_group", "event_id", "data", "event_time"}, "app_id = ?",
                new String[]{String.valueOf(appId)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                Map<String, String> data = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(cursor.getString(2));
                    for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.put(key, json.optString(key));
                    }
                } catch (Exception ignored) {
                }
                events.add(new Event(cursor.getString(0), cursor.getString(1), data, cursor.getLong(3)));
            }
        }
        return events;
    }

    public static final class Event {
        public final String group;
        public final String id;
        public final Map<String, String> data;
        public final long time;

        Event(String group, String id, Map<String, String> data, long time) {
            this.group = group;
            this.id = id;
            this.data = data;
            this.time = time;
        }
    }

    public static final class Companion {
        private volatile boolean logOn = false;
        private volatile Application application;
        private volatile c_2 config;
        private final Map<Long, TrackApi> apis = new HashMap<>();
        private Store store;

        /** Turns the SDK's log lines on or off. */
        public void f(boolean on) {
            logOn = on;
        }

        /** Sets the SDK up for the process. */
        public void l(Application application, c_2 config) {
            this.application = application;
            this.config = config;
        }

        /** The instance of one app id. */
        public synchronized TrackApi i(long appId) {
            TrackApi api = apis.get(appId);
            if (api == null) {
                api = new TrackApi(appId);
                apis.put(appId, api);
            }
            return api;
        }

        public c_2 getConfig() {
            return config;
        }

        synchronized Store db() {
            if (store == null) {
                store = new Store(application);
            }
            return store;
        }
    }

    /** The SDK's config: the region events belong to, test environment, enabled. */
    public static final class c_2 {
        public final String region;
        public final boolean testEnv;
        public final boolean enabled;

        private c_2(a_2 builder) {
            this.region = builder.region;
            this.testEnv = builder.testEnv;
            this.enabled = builder.enabled;
        }

        public static final class a_2 {
            private final String region;
            private boolean testEnv;
            private boolean enabled;

            public a_2(String region) {
                this.region = region;
            }

            public a_2 c(boolean testEnv) {
                this.testEnv = testEnv;
                return this;
            }

            public a_2 d(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public c_2 a() {
                return new c_2(this);
            }
        }
    }

    /** One app id's config: its key and secret on the statistics platform and its version. */
    public static final class b_2 {
        public final String appKey;
        public final String appSecret;
        public final String appVersion;

        private b_2(a_2 builder) {
            this.appKey = builder.appKey;
            this.appSecret = builder.appSecret;
            this.appVersion = builder.appVersion;
        }

        public static final class a_2 {
            private final String appKey;
            private final String appSecret;
            private String appVersion = "";

            public a_2(String appKey, String appSecret) {
                this.appKey = appKey;
                this.appSecret = appSecret;
            }

            public a_2 f(String appVersion) {
                this.appVersion = appVersion;
                return this;
            }

            public b_2 a() {
                return new b_2(this);
            }
        }
    }

    private static final class Store extends SQLiteOpenHelper {
        Store(Context context) {
            super(context, "nearx_track_stand_in.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, "
                    + "event_group TEXT, event_id TEXT, data TEXT, app_version TEXT, event_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
