/*
 * Keeps crash records in one SQLite table, track_crash.db, behind a lazily created singleton. save
 * writes a list in one transaction. BatchIterator then reads rows back in ascending _id order, ten
 * at a time, and remove deletes exactly the rows of the batch last handed out. The data methods
 * synchronize on the store, so saves, counts, loads and deletes from different threads don't
 * interleave. Each iterator keeps its own position.
 */
package app.crashstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nearme.common.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Crashes saved by TrackCrashHandler until they are reported, in a database of their own so they
 * outlive the crashed process. Read back oldest first in batches; a batch is deleted once
 * reported.
 */
public class CrashStore {

    private static final String TABLE = "crash";
    private static final int BATCH_SIZE = 10;

    /**
     * Volatile, so the double-checked read in getInstance sees a fully built store from any
     * thread.
     */
    private static volatile CrashStore instance;

    private final SQLiteOpenHelper helper;

    private CrashStore(Context context) {
        // Version 1, with the table made on first open. AUTOINCREMENT keeps _id values rising and
        // never reuses deleted ones, which the iterator's "_id > lastId" paging relies on.
        helper = new SQLiteOpenHelper(context, "track_crash.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "module_id INTEGER, module_version TEXT, exception TEXT, md5 TEXT, "
                        + "event_time INTEGER, kv_properties TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static CrashStore getInstance() {
        if (instance == null) {
            synchronized (CrashStore.class) {
                if (instance == null) {
                    instance = new CrashStore(AppUtil.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Saves the crash events in one transaction; a null or empty list saves nothing.
     */
    public synchronized void save(List<CrashEntity> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // All inserts commit together. If any step throws, endTransaction runs without
        // setTransactionSuccessful and rolls back every row of this call.
        db.beginTransaction();
        try {
            for (CrashEntity event : events) {
                ContentValues values = new ContentValues();
                values.put("module_id", event.moduleId);
                values.put("module_version", event.moduleVersion);
                values.put("exception", event.exception);
                values.put("md5", event.md5);
                values.put("event_time", event.eventTime);
                values.put("kv_properties", event.kvProperties);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The number of crashes saved and not yet removed.
     */
    public synchronized int count() {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null)) {
            // COUNT(*) always yields one row; the 0 fallback only covers a cursor that has none.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public BatchIterator batchIterator() {
        return new BatchIterator();
    }

    /**
     * Reads at most BATCH_SIZE rows with _id above afterId, ordered by _id. It appends each row's
     * _id to ids in the same order as the returned events, so the last id marks the batch's end.
     * An empty list means no rows remain after afterId.
     */
    private synchronized List<CrashEntity> load(long afterId, List<Long> ids) {
        List<CrashEntity> batch = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"_id", "module_id", "module_version", "exception", "md5", "event_time", "kv_properties"},
                "_id > ?", new String[]{String.valueOf(afterId)}, null, null, "_id", String.valueOf(BATCH_SIZE))) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                CrashEntity event = new CrashEntity();
                event.moduleId = cursor.getLong(1);
                event.moduleVersion = cursor.getString(2);
                event.exception = cursor.getString(3);
                event.md5 = cursor.getString(4);
                event.eventTime = cursor.getLong(5);
                event.kvProperties = cursor.getString(6);
                batch.add(event);
            }
        }
        return batch;
    }

    /**
     * Deletes row by row by _id. An id already gone deletes nothing, so removing the same batch
     * twice has no further effect.
     */
    private synchronized void delete(List<Long> ids) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Long id : ids) {
            db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Walks the saved crashes in batches of up to ten, oldest first. remove() deletes the batch
     * last returned by next(); batches not removed stay saved for a later walk.
     */
    public class BatchIterator {
        /**
         * The highest _id handed out so far. 0 starts before every row, since AUTOINCREMENT ids
         * begin at 1.
         */
        private long lastId = 0;
        private List<Long> lastIds = new ArrayList<>();
        private List<CrashEntity> nextBatch;
        private List<Long> nextIds;

        public boolean hasNext() {
            // The next batch is loaded once and kept until next() takes it, so repeated hasNext
            // calls cost one query.
            if (nextBatch == null) {
                nextIds = new ArrayList<>();
                nextBatch = load(lastId, nextIds);
            }
            return !nextBatch.isEmpty();
        }

        public List<CrashEntity> next() {
            if (!hasNext()) {
                throw new java.util.NoSuchElementException();
            }
            List<CrashEntity> batch = nextBatch;
            lastIds = nextIds;
            // The position moves past this batch whether or not it is removed. With ids 1 to 23
            // the walk returns 1–10, 11–20 and 21–23, then hasNext is false. A batch left
            // unremoved is not seen again in the same walk.
            lastId = lastIds.get(lastIds.size() - 1);
            nextBatch = null;
            nextIds = null;
            return batch;
        }

        public void remove() {
            // Deletes only the batch from the last next(), even after a later hasNext. Clearing
            // lastIds makes a second remove delete nothing.
            delete(lastIds);
            lastIds = new ArrayList<>();
        }
    }
}
