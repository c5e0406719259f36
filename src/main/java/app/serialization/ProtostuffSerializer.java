package app.serialization;

import com.nearme.network.util.NetAppUtil;

import app.codec.NetworkService;

import app.codec.SchemaRegistry;

import io.protostuff.JsonIOUtil;
import io.protostuff.LinkedBuffer;
import io.protostuff.m_2;
import io.protostuff.runtime.RuntimeEnv;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * An implementation of the {@link NetworkService} interface with the Protostuff
 * protocol.
 */
public class ProtostuffSerializer implements NetworkService {

    /**
     * When true, deserialize retries bytes as JSON after a binary decode fails.
     */
    public static boolean jsonFallback = false;

    /**
     * The morph flag depends only on a system property. The other flags are set only when the
     * content type is the protostuff one. Reflection errors are logged and ignored.
     */
    public ProtostuffSerializer() {
        try {
            if (Boolean.parseBoolean(System.getProperty("MORPH_NON_FINAL_POJOS_ANDROID", "false"))) {
                Field morphField = RuntimeEnv.class.getField("MORPH_NON_FINAL_POJOS");
                morphField.setAccessible(true);
                morphField.set(null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!"application/x2-protostuff; charset=UTF-8".equals(NetAppUtil.getContentType())) {
            return;
        }

        setRuntimeFlag("ENUMS_BY_NAME");
        setRuntimeFlag("ALLOW_NULL_ARRAY_ELEMENT");
        setRuntimeFlag("AUTO_LOAD_POLYMORPHIC_CLASSES");
    }

    /**
     * Sets a public static boolean on RuntimeEnv. A missing field only logs.
     */
    private static void setRuntimeFlag(String field) {
        try {
            Field setter = RuntimeEnv.class.getField(field);
            setter.setAccessible(true);
            setter.set(null, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> T deserialize(byte[] bytes, Class<T> clz, T target) {
        try {
            m_2.a(bytes, target, SchemaRegistry.getSchema(clz));
        } catch (Throwable e) {
            if (jsonFallback) {
                try {
                    JsonIOUtil.mergeFrom(bytes, target, SchemaRegistry.getSchema(clz), false);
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
        Class<T> clz = (Class<T>) target.getClass();
        // Per-call 512-byte buffer, cleared in finally even on failure.
        LinkedBuffer buffer = LinkedBuffer.allocate(512);
        try {
            return m_2.b(target, SchemaRegistry.getSchema(clz), buffer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            buffer.clear();
        }
    }

}
