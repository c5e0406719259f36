package app.recycle;

import androidx.annotation.NonNull;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak reference with a key, a relative object and a recycle callback.
 */
public class RecycleReference<T, R> extends WeakReference<T> {
    protected String key;
    private R relative;
    private RecycleCallback<R> callback;

    /**
     * The reference is enqueued on q once the referent is only weakly reachable. key and relative
     * are held strongly, so the cleaner can still report them after the referent is gone.
     */
    protected RecycleReference(@NonNull String key
            , @NonNull T referent
            , R relative
            , RecycleCallback<R> callback
            , ReferenceQueue<? super T> q) {
        super(referent, q);
        this.key = key;
        this.callback = callback;
        this.relative = relative;
    }

    /**
     * get callback for recycle
     * @return callback
     */
    protected RecycleCallback<R> getCallback() {
        return callback;
    }

    /**
     * get key of recycle
     * @return referentKey
     */
    public String getKey(){
        return key;
    }


    public R getRelative(){
        return relative;
    }

    /**
     * 回收回调
     */
    public interface RecycleCallback<R> {
        /**
         * Called with the registered key and relative after the referent was collected, so
         * reference.get() is null by then.
         */
        void onRecycled(String key, R relative, RecycleReference reference);
    }
}
