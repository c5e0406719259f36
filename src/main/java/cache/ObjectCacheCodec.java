/*
 * Every stored array starts with a one-byte tag, 0 for raw bytes and 1 for a serialized object,
 * which decode reads to choose how to rebuild the value; values it cannot store come back as a
 * null entry, which BaseCache.store skips.
 */
package cache;

import app.cache.CacheEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Default codec: byte arrays are stored as they are, other values through Java serialization (a
 * value that is not Serializable is not stored). Keys become the hex MD5 of their string form, so
 * they are also valid file names.
 */
public class ObjectCacheCodec implements CacheCodec<Object, Object> {
    private static final byte TYPE_BYTES = 0;
    private static final byte TYPE_OBJECT = 1;

    @Override
    public String encodeKey(Object key) {
        // String.valueOf turns a null key into the text null, so it gets a name like any other
        // key.
        String s = String.valueOf(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two lowercase hex digits, high nibble first; masking after the
                // shift undoes sign extension, so byte 0xA3 (-93) gives 10 then 3, written a3.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to String.hashCode in hex, up to
            // 8 digits.
            return Integer.toHexString(s.hashCode());
        }
    }

    @Override
    public CacheEntry encode(Object value, int valueSize) {
        byte[] data;
        if (value instanceof byte[]) {
            byte[] raw = (byte[]) value;
            data = new byte[raw.length + 1];
            data[0] = TYPE_BYTES;
            System.arraycopy(raw, 0, data, 1, raw.length);
        } else if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(TYPE_OBJECT);
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                // Closing flushes the object stream's buffered bytes into bos before the array is
                // taken.
                oos.close();
                data = bos.toByteArray();
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.setData(data);
        return entry;
    }

    @Override
    public Object decode(CacheEntry entry) {
        byte[] data = entry.getData();
        if (data == null || data.length == 0) {
            return null;
        }
        // Tag 0 copies everything after the tag back out: a 4-byte array yields the 3 original
        // bytes.
        if (data[0] == TYPE_BYTES) {
            byte[] raw = new byte[data.length - 1];
            System.arraycopy(data, 1, raw, 0, raw.length);
            return raw;
        }
        // Any other tag is read as serialized data starting after the tag; read errors or unknown
        // classes return null, which get reports as a miss.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data, 1, data.length - 1))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
