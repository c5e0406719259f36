// Stand-in for one of the tracking SDK's storage providers (see TrackStorageProvider): the app ids set up in the SDK with their key, version, region.
package com.oplus.nearx.track.internal.storage;

public class TrackCommonStorageProvider extends TrackStorageProvider {
    @Override
    protected String dbName() {
        return "track_common.db";
    }

    @Override
    protected String table() {
        return "app_ids";
    }

    @Override
    protected String columns() {
        return "app_id INTEGER, app_key TEXT, app_version TEXT, region TEXT, test_env INTEGER, update_time INTEGER";
    }
}
