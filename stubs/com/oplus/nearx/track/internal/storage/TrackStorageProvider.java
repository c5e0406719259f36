// Stand-in for the tracking SDK's storage providers (not available): the SDK keeps its events, the
// balance (completeness) counters and the common app-id records in databases reached through
// content providers, so every process of the app writes into the main process's store. The
// authorities are the app's own (app.cyviria: <pkg>.Track.TrackEventProvider, BalanceEventProvider,
// TrackCommonProvider). Each subclass owns one database with one table; query, insert, update and
// delete go straight to that table with the caller's (parameterised) selection.
package com.oplus.nearx.track.internal.storage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class TrackStorageProvider extends BaseStorageProvider {

    private SQLiteOpenHelper helper;

    /** The database file name. */
    protected abstract String dbName();

    /** The one table of this provider. */
    protected abstract String table();

    /** The columns of the table after _id, e.g. "app_id INTEGER, data TEXT". */
    protected abstract String columns();

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(getContext(), dbName(), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + table() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + columns() + ")");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(table(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(table(), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(table(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(table(), values, selection, selectionArgs);
    }
}
