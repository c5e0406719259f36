/*
 * Holds one object through a replaceable SoftReference; getRef gives null when unset, cleared, or
 * reclaimed by the collector.
 */
package app.bufferpool;

import java.lang.ref.SoftReference;

/**
 * 持有软引用
 * </p>
 */
public class SoftHolder<T> {
    SoftReference<T> ref;

    public void clear() {
        if (ref != null) {
            ref.clear();
            ref = null;
        }
    }

    public T getRef() {
        return (ref == null) ? null : ref.get();
    }

    public void setRef(T refObj) {
        ref = new SoftReference<>(refObj);
    }
}
