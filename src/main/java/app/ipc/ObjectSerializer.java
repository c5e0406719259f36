/*
 * Converts objects to and from bytes with standard Java serialization over in-memory streams.
 * Neither method throws: both return null on failure, so callers must check for null. deserialize
 * prints the stack trace and serialize reports nothing.
 */
package app.ipc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectSerializer {

    /**
     * Returns null when buffer can't be read as a serialized object or its class can't be
     * resolved; both streams are closed in finally, and close errors are ignored.
     */
    public static Object deserialize(byte[] buffer) {
        Object object = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bais);
            object = ois.readObject();
        } catch (Exception ec) {
            ec.printStackTrace();
        } finally {
            if(bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {

                }
            }

            if(ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {

                }
            }
        }

        return object;
    }

    /**
     * The object and everything it references must be serializable, or writeObject throws and null
     * is returned.
     */
    public static byte[] serialize(Object object) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        byte[] buffer = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            buffer = baos.toByteArray();
        } catch (Exception ec) {

        } finally {
            if(baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {

                }
            }

            if(oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {

                }
            }
        }

        return buffer;
    }
}
