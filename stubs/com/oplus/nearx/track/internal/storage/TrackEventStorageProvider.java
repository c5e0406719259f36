// Stand-in for one of the tracking SDK's storage providers (see TrackStorageProvider): the tracked events: app id, group, id, data (JSON), app version, time.
package com.oplus.nearx.track.internal.storage;

public class TrackEventStorageProvider extends TrackStorageProvider {
    @Override
    protected String dbName() {
        return "track_event.db";
    }

    @Override
    protected String table() {
        return "events";
    }

    @Override
    protected String columns() {
        return "app_id INTEGER, event_group TEXT, event_id TEXT, data TEXT, app_version TEXT, event_time INTEGER";
    }
}
