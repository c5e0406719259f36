// Stand-in for the maker's tracking SDK entry (com.oplus.nearx.track.TrackApi, not available;
// obfuscated member names kept as the app calls them). The real SDK batches events and uploads
// them to the maker's statistics servers. This stand-in keeps what the SDK keeps locally, through
// the app's track providers (app.cyviria authorities, served by the storage provider stand-ins in
// com.oplus.nearx.track.internal.storage): each initialised app id in TrackCommonProvider, each
// event in TrackEventProvider and a count of created events per app id and hour in
// BalanceEventProvider; nothing is uploaded. getEvents() reads an app id's events back.
//   TrackApi.u            the SDK (companion): f(log on), l(application, config) set-up,
//                         i(appId) the instance of one app id
//   TrackApi.c_2 / .a_2   SDK config and its builder (region; c: test environment; d: enabled)
//   TrackApi.b_2 / .a_2   an app id's config and builder (app key, secret; f: app version)
//   instance A(config)    initialise the app id; F(group, id, data) track one event
package com.oplus.nearx.track;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.oplus.nearx.track.internal.common.content.AppContextHolder;

import app.cyviria.BalanceEventProvider;
import app.cyviria.TrackCommonProvider;
import app.cyviria.TrackEventProvider;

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
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("app_key", config.appKey);
        values.put("app_version", config.appVersion);
        values.put("region", u.config == null ? "" : u.config.region);
        values.put("test_env", u.config != null && u.config.testEnv ? 1 : 0);
        values.put("update_time", System.currentTimeMillis());
        ContentResolver resolver = u.application.getContentResolver();
        String[] args = {String.valueOf(appId)};
        if (resolver.update(TrackCommonProvider.Companion.getContentUri(), values, "app_id = ?", args) == 0) {
            resolver.insert(TrackCommonProvider.Companion.getContentUri(), values);
        }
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
        long now = System.currentTimeMillis();
        values.put("event_time", now);
        ContentResolver resolver = u.application.getContentResolver();
        resolver.insert(TrackEventProvider.Companion.getContentUri(), values);
        countCreated(resolver, now);
        if (u.logOn) {
            Log.d(TAG, "track " + appId + " " + eventGroup + "/" + eventId + " " + data);
        }
        return true;
    }

    /** Adds one created event to this app id's balance row of the current hour. */
    private void countCreated(ContentResolver resolver, long now) {
        long begin = now - now % 3600_000L;
        String[] args = {String.valueOf(appId), String.valueOf(begin)};
        synchronized (u) {
            long created = 0;
            boolean exists = false;
            try (Cursor cursor = resolver.query(BalanceEventProvider.Companion.getContentUri(),
                    new String[]{"create_num"}, "app_id = ? AND begin_time = ?", args, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    exists = true;
                    created = cursor.getLong(0);
                }
            }
            ContentValues values = new ContentValues();
            values.put("create_num", created + 1);
            if (exists) {
                resolver.update(BalanceEventProvider.Companion.getContentUri(), values,
                        "app_id = ? AND begin_time = ?", args);
            } else {
                values.put("app_id", appId);
                values.put("begin_time", begin);
                values.put("end_time", begin + 3600_000L - 1);
                values.put("upload_num", 0);
                resolver.insert(BalanceEventProvider.Companion.getContentUri(), values);
            }
        }
    }

    /** The events recorded for this app id, oldest first: group, id and data of each. */
    public List<Event> getEvents() {
        List<Event> events = new ArrayList<>();
        if (u.application == null) {
            return events;
        }
        try (Cursor cursor = u.application.getContentResolver().query(TrackEventProvider.Companion.getContentUri(),
                new String[]{"event_group", "event_id", "data", "event_time"}, "app_id = ?",
                new String[]{String.valueOf(appId)}, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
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

        /** Turns the SDK's log lines on or off. */
        public void f(boolean on) {
            logOn = on;
        }

        /** Sets the SDK up for the process. */
        public void l(Application application, c_2 config) {
            this.application = application;
            this.config = config;
            if (!AppContextHolder.h()) {
                AppContextHolder.n(application);
            }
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
}
