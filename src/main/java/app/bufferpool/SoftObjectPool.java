/*
 * Pools objects through SoftHolder wrappers so the collector may reclaim them under memory
 * pressure. Emptied holders go to refs and are reused by push. pop returns null both when the
 * queue is empty and when the polled object was already reclaimed.
 */
package app.bufferpool;

import java.util.LinkedList;

public class SoftObjectPool<V> extends ObjectPool<V> {
    private LinkedList<SoftHolder<V>> refs = new LinkedList<>();

    public SoftObjectPool(int objSize, int size, int count) {
        super(objSize, size, count);
    }

    @Override
    void push(V obj) {
        SoftHolder<V> holder = refs.poll();
        if (holder == null) {
            holder = new SoftHolder<>();
        }
        holder.setRef(obj);
        queue.add(holder);
    }

    @Override
    public V pop() {
        V t = null;
        SoftHolder holder = (SoftHolder) queue.poll();
        if (holder != null) {
            t = (V) holder.getRef();
            holder.clear();
            refs.add(holder);
        }
        return t;
    }
}
