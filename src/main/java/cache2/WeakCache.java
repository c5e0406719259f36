/*
 * Maps keys to weakly referenced values, so a value stays available only while something else
 * still holds it strongly. Cleared references are enqueued, and their keys are removed at the
 * start of get, put and remove rather than in the background. Every public method is synchronized
 * on the instance.
 */
package cache2;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeakCache<K, V> {
    private Map<K, WeakEntry<K, V>> map = new LinkedHashMap<>();
    private ReferenceQueue<V> queue = new ReferenceQueue<>();

    private void removeCollected() {
        WeakEntry<K, V> ref = (WeakEntry<K, V>) this.queue.poll();
        while (ref != null) {
            this.map.remove(ref.key);
            ref = (WeakEntry<K, V>) this.queue.poll();
        }
    }

    public synchronized void clear() {
        this.map.clear();
        // A fresh queue means references from the cleared entries never come back through
        // removeCollected.
        this.queue = new ReferenceQueue<>();
    }

    public synchronized V get(K key) {
        WeakEntry<K, V> ref;
        removeCollected();
        ref = this.map.get(key);
        return ref == null ? null : ref.get();
    }

    public synchronized V put(K key, V value) {
        WeakEntry<K, V> ref;
        removeCollected();
        ref = this.map.put(key, new WeakEntry<>(key, value, this.queue));
        // Returns the previous value if it is still reachable, otherwise null.
        return ref == null ? null : ref.get();
    }

    public synchronized void remove(K key) {
        removeCollected();
        this.map.remove(key);
    }

    private static class WeakEntry<K, V> extends WeakReference<V> {
        K key;

        public WeakEntry(K key, V referent, ReferenceQueue<V> q) {
            super(referent, q);
            this.key = key;
        }
    }
}
