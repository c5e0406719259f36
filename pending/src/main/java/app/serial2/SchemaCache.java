package app.serial2;

import io.protostuff.o_2;
import io.protostuff.runtime.f0_2;

import java.util.concurrent.ConcurrentHashMap;

public class SchemaCache {
    private static ConcurrentHashMap<Class<?>, o_2<?>> schemas = new ConcurrentHashMap();

    /**
     * Keeps one schema per class, so later calls skip f0_2.l; concurrent first calls may each
     * build one.
     */
    public static <T> o_2<T> getSchema(Class<T> clazz) {
        o_2<T> schema = (o_2) schemas.get(clazz);
        if (schema == null) {
            schema = f0_2.l(clazz);
            schemas.put(clazz, schema);
        }

        return schema;
    }
}
