/*
 * Contract for pools that lend buffers by requested size, take them back, and release everything.
 */
package app.bufferpool;

public interface BufferPool<T> {

	public T get(int size);

    public void release(T buffer);

	public void destroy( );
}
