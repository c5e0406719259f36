/*
 * Memoizes protostuff RuntimeSchema lookups per class in a static map; two threads that miss
 * together may each build a schema, and the later put wins.
 */
package app.serial2;

import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.util.concurrent.ConcurrentHashMap;

public class SchemaCache {
    private static ConcurrentHashMap<Class<?>, Schema<?>> schemas = new ConcurrentHashMap();

    public static <T> Schema<T> getSchema(Class<T> clazz) {
        Schema<T> schema = (Schema) schemas.get(clazz);
        if (schema == null) {
            schema = RuntimeSchema.getSchema(clazz);
            schemas.put(clazz, schema);
        }

        return schema;
    }
}
