package app.bufferpool;

import java.util.LinkedList;
import java.util.Queue;

/**
 * FIFO pool. count rises only when acquire returns an object and falls on recycle, never below
 * zero.
 */
class ObjectPool<V> {
	public final int size;				// size of objects in pool IN BYTES
	public final int maxSize;
	private int count;					// number of objects
	final Queue queue;				// holds objects

	public ObjectPool(int objSize, int size, int count) {
		this.size = objSize;
		this.maxSize = size;
		queue = new LinkedList<V>();
		this.count = count;
	}

	// Forcibly add an object to the queue.
	void push(V o) {
		queue.add(o);
	}

	// Pulls an object from the queue, or returns null if there is none.
	// The count is incremented only when an object was pulled.
	@Deprecated
	public V acquire() {
		// Null means the pool was empty; the caller must create the object itself.
		V b = pop();
		if (b != null) {
			count ++;
		}
		return b;
	}

	public V pop() {
		return (V) queue.poll();
	}

	// Recycles an object by adding it back to the queue.
	public void recycle(V b) {
		if (count > 0) {
			count --;
		}
		push(b);
	}
}
