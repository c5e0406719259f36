/*
 * Reads and deletes AppData records in the app_data table, keyed by package name, through one
 * SQLiteOpenHelper opened on the app context. Rows are turned into AppData by parsing their
 * content column as JSON in DbUtils. Errors are caught and logged rather than thrown, so callers
 * see null or a missing entry instead of an exception. delete2 reads the record first so it can
 * hand back the row it removed.
 */
package app.data;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import logging.Log2;

public class AppDataDBStorage {
    private static final String LOG_TAG = "data";

    private SQLiteOpenHelper dbHelper;

    public AppDataDBStorage() {
        dbHelper = new AppDataDbHelper(AppUtil.getAppContext());
    }

    /**
     * For ["a","b"] this builds pkg in('a','b'), with each name quoted and escaped by
     * sqlEscapeString; callers must pass at least one name.
     */
    private String buildPkgInClause(String[] pkgs) {
        StringBuilder pkgBuilder = new StringBuilder(AppDataDbHelper.PKG);
        pkgBuilder.append(" in(");
        for (int i = 0; i < pkgs.length; i++) {
            if (i == pkgs.length - 1) {
                pkgBuilder.append(DatabaseUtils.sqlEscapeString(pkgs[i])).append(")");
            } else {
                pkgBuilder.append(DatabaseUtils.sqlEscapeString(pkgs[i])).append(",");
            }
        }
        return pkgBuilder.toString();
    }

    /**
     * Empty messages are dropped; other messages are always logged as errors, and a toast is shown
     * only when Log2.enabled is set.
     */
    private static void logAndToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Log2.logError(LOG_TAG, msg);
        if (Log2.enabled) {
            ToastUtil.getInstance(AppUtil.getAppContext()).show(msg, 0);
        }
    }

    public AppData delete2(@NonNull String key) {
        // When no record exists for the key, nothing is deleted and null is returned.
        AppData appData = query2(key);
        if (appData == null) {
            logAndToast("delete: AppRightInfo is null please check!!!");
            return null;
        }
        String whereClause = AppDataDbHelper.PKG + "=" + DatabaseUtils.sqlEscapeString(key);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(AppDataDbHelper.TB_INFO, whereClause, null);
        } catch (Throwable e) {
            String msg = "AppDataDBStorage delete failed: " + e.getMessage();
            Log2.log("biz", msg);
        }
        return appData;
    }

    public Map<String, AppData> queryByPkgs(@NonNull String... keys) {
        // An empty key array returns null before any SQL is built.
        if (keys.length == 0) {
            logAndToast("queries: keys is null or keys.length=0 please check!!!");
            return null;
        }

        Map<String, AppData> map = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(AppDataDbHelper.TB_INFO,
                    null, buildPkgInClause(keys), null, null, null, null);
            // The map stays null when no rows match.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                map = new HashMap<>();
                do {
                    AppData ari = DbUtils.parseAppData(cursor);
                    // Rows whose content cannot be parsed are skipped; each entry is keyed by the
                    // pkgName found in the parsed JSON.
                    if (ari != null) {
                        map.put(ari.getPkgName(), ari);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            String errMsg = "AppDataDBStorage query more failed: " + e.getMessage();
            Log2.log("biz", errMsg);
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return map;
    }

    public AppData query2(@NonNull String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(AppDataDbHelper.TB_INFO,
                    null, AppDataDbHelper.PKG + "=" + DatabaseUtils.sqlEscapeString(key), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Only the first matching row is parsed; pkg is the table's primary key.
                return DbUtils.parseAppData(cursor);
            }
        } catch (Exception e) {
            String errMsg = "AppDataDBStorage query pkg = " + key + " failed: " + e.getMessage();
            Log2.log("biz", errMsg);
        } finally {
            // The cursor is closed on every path, including the early return above.
            DbUtils.closeCursor(cursor);
        }
        return null;
    }
}
