/*
 * Opens app_data.db at version 1 and creates its single app_data table, with pkg as a text primary
 * key and content as text, when the database is first created.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import logging.Log2;

public class AppDataDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "app_data.db";
    private static final int DB_VERSION = 1;
    private static final String LOG_TAG = "data";

    /**
     * These table and column names are shared with the storage and parsing code in the same
     * package.
     */
    static final String TB_INFO = "app_data";
    static final String PKG = "pkg";
    static final String CONTENT = "content";
    private static final String CREATE_TB =
            "CREATE TABLE IF NOT EXISTS app_data (pkg TEXT PRIMARY KEY ,content TEXT);";

    public AppDataDbHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * IF NOT EXISTS makes the statement harmless if the table already exists.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TB);
            if (Log2.enabled) {
                String log = "create table success, table: " + TB_INFO + ", db: " + db.getPath();
                Log2.log(LOG_TAG, log);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (Log2.enabled) {
                String log = "create table failed, table: " + TB_INFO + ", db: " + db.getPath();
                Log2.log(LOG_TAG, log);
            }
        }
    }
}
