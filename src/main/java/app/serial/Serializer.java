package app.serial;

/**
 * Two-way conversion between objects and byte arrays.
 */
public interface Serializer {
    // decode byte array into an object
    <T> T deserialize(byte[] body, Class<T> clazz, T defVal);

	// encode object into byte array
    <T> byte[] serialize(T obj);
    
    
}
