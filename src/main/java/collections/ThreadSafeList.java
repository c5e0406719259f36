/*
 * Wraps a copy-on-write list that keeps distinct non-null items and hands out its contents as an
 * array.
 */
package collections;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadSafeList<T> {

    protected List<T> items = new CopyOnWriteArrayList<>();

    public ThreadSafeList() {
    }

    public Object[] toArrayOrNull() {
        synchronized(this.items) {
            // Returns null, not an empty array, when the list is empty.
            return this.items.size() > 0 ? this.items.toArray() : null;
        }
    }

    public void addIfAbsent(T item) {
        synchronized(this.items) {
            // Null items are dropped, and the lock makes the check and the add one step.
            if (item != null && !this.items.contains(item)) {
                this.items.add(item);
            }

        }
    }
}
