/*
 * Abstract base that takes the context's ContentResolver for subclasses to use; EventDbAdapter
 * calls query with 1 and reads only element 0.
 */
package app.eventdb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

abstract class ResolverAdapter {

    ContentResolver resolver;

    ResolverAdapter(Context context) {
        resolver = context.getContentResolver();
    }

    abstract String[] query(Uri uri, int i);

    abstract int insert(Uri uri, ContentValues contentValues);

    abstract int update(Uri uri, JSONObject jSONObject);
}
