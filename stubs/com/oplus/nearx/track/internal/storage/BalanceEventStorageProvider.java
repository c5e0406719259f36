// Stand-in for one of the tracking SDK's storage providers (see TrackStorageProvider): per app id and hour: how many events were created and how many uploaded.
package com.oplus.nearx.track.internal.storage;

public class BalanceEventStorageProvider extends TrackStorageProvider {
    @Override
    protected String dbName() {
        return "track_balance.db";
    }

    @Override
    protected String table() {
        return "balance";
    }

    @Override
    protected String columns() {
        return "app_id INTEGER, begin_time INTEGER, end_time INTEGER, create_num INTEGER, upload_num INTEGER";
    }
}
