/*
 * Serializes objects in Protostuff's binary format and merges bytes back into a caller-supplied
 * instance, with schemas from SchemaCache. The constructor changes Protostuff's RuntimeEnv for the
 * whole process: a system property can switch on morphing of non-final POJOs, and when the network
 * content type is the x2-protostuff one it switches on three more runtime flags.
 */
package app.serialization;

import com.nearme.network.util.NetAppUtil;

import app.serial2.NetworkService;

import app.serial2.SchemaCache;

import io.protostuff.JsonIOUtil;
import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.runtime.RuntimeEnv;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * An implementation of the {@link NetworkService} interface with the Protostuff
 * protocol.
 */
public class ProtostuffSerializer implements NetworkService {

    /**
     * Process-wide switch read on each failed binary parse; when true the same bytes are retried
     * as JSON.
     */
    public static boolean jsonFallback = false;

    public ProtostuffSerializer() {
        try {
            if (Boolean.parseBoolean(System.getProperty("MORPH_NON_FINAL_POJOS_ANDROID", "false"))) {
                System.setProperty("protostuff.runtime.morph_non_final_pojos", "true");
                Field morphField = RuntimeEnv.class.getField("MORPH_NON_FINAL_POJOS");
                morphField.setAccessible(true);
                // The write is skipped when the field is final, leaving only the system property
                // set above in place.
                if (!Modifier.isFinal(morphField.getModifiers())) morphField.set(null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any other content type returns here, so at most the morph setting has been applied.
        if (!"application/x2-protostuff; charset=UTF-8".equals(NetAppUtil.getContentType())) {
            return;
        }

        setRuntimeFlag("ENUMS_BY_NAME");
        setRuntimeFlag("ALLOW_NULL_ARRAY_ELEMENT");
        setRuntimeFlag("AUTO_LOAD_POLYMORPHIC_CLASSES");
    }

    private static void setRuntimeFlag(String field) {
        try {
            // For example ENUMS_BY_NAME sets protostuff.runtime.enums_by_name; the property goes
            // first so it is already in place whenever RuntimeEnv reads it, and any failure is
            // printed and ignored.
            System.setProperty("protostuff.runtime." + field.toLowerCase(Locale.ROOT), "true");
            Field setter = RuntimeEnv.class.getField(field);
            setter.setAccessible(true);
            if (!Modifier.isFinal(setter.getModifiers())) setter.set(null, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> T deserialize(byte[] bytes, Class<T> clz, T target) {
        try {
            // Fields are merged into target, which is returned, rather than into a new object.
            ProtostuffIOUtil.mergeFrom(bytes, target, SchemaCache.getSchema(clz));
        } catch (Throwable e) {
            if (jsonFallback) {
                try {
                    // The false argument makes JsonIOUtil expect field names rather than numbers;
                    // an IOException here is wrapped, and the first failure is dropped.
                    JsonIOUtil.mergeFrom(bytes, target, SchemaCache.getSchema(clz), false);
                } catch (IOException ioe) {
                    throw new IllegalStateException(ioe);
                }
            } else {
                throw new IllegalStateException(e);
            }
        }
        return target;
    }

    @Override
    public <T> byte[] serialize(T target) {
        // A null target throws NullPointerException here, outside the try.
        Class<T> clz = (Class<T>) target.getClass();
        // A fresh 512-byte buffer per call, cleared in finally, so no buffer is shared between
        // calls.
        LinkedBuffer buffer = LinkedBuffer.allocate(512);
        try {
            return ProtostuffIOUtil.toByteArray(target, SchemaCache.getSchema(clz), buffer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            buffer.clear();
        }
    }

}
