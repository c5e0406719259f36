/*
 * Helpers that close cursors, accepting null or already-closed cursors and swallowing errors, and
 * that build AppData from the JSON in a row's content column.
 */
package app.data;

import android.database.Cursor;

import androidx.annotation.Nullable;

import json.JsonUtils;

class DbUtils {
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Nullable
    public static AppData parseAppData(Cursor cursor) {
        try {
            int contentIndex = cursor.getColumnIndex(AppDataDbHelper.CONTENT);
            // Returns null if the content column is missing or if reading or parsing throws.
            if (contentIndex >= 0) {
                String content = cursor.getString(contentIndex);
                return (AppData) JsonUtils.fromJson(content, AppData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
