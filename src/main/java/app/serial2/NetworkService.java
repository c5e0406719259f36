/*
 * Contract for turning objects into byte arrays and back again.
 */
package app.serial2;

public interface NetworkService {
    public <T>  byte[] serialize(T object);

    <T> T deserialize(byte[] data, Class<T> klass, T object);
}
