/*
 * Keeps a static registry of RecycleReference objects by string key, all tied to one
 * ReferenceQueue. When a referent is garbage-collected its reference is enqueued, and a single
 * background transaction on the io scheduler takes it from the queue, drops its key from the map
 * and calls its callback with the key and relative. register returns the existing reference while
 * the key's referent is still alive and otherwise creates a new one and makes sure the cleaner
 * runs; cleanerRunning keeps at most one cleaner loop going.
 */
package app.recycle;

import androidx.annotation.NonNull;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.ToastUtil;
import com.nearme.transaction.BaseTransaction;

import app.common.util.AppLog;
import app.router.CdoRouter;

import network.SchedulerProvider;
import network.TransactionExecutor;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * manage recycle weak references
 */
public class RecycleReferenceManager {

    /**
     * Every reference created by register is tied to this queue, which is the only source the
     * cleaner reads from.
     */
    protected static ReferenceQueue<Object> queue = new ReferenceQueue<>();
    /**
     * Concurrent because the cleaner thread removes entries while callers register and look up
     * keys.
     */
    private static Map<String, RecycleReference> references = new ConcurrentHashMap<>();
    /**
     * Flipped by compareAndSet so only one caller starts the cleaner; reset when the cleaner loop
     * ends.
     */
    private static AtomicBoolean cleanerRunning = new AtomicBoolean(false);
    /**
     * Evaluated once at class load; decides only whether logError also shows a toast.
     */
    private static boolean debug = AppUtil.isDebuggable(AppUtil.getAppContext());

    /**
     * Checks run only when a relative is given: a custom key equal to the referent's default key
     * fails, and so does a key whose live referent is of a class the new referent is not an
     * instance of (e.g. key held by a live String, new referent an Integer). A null relative
     * always passes.
     */
    private static <T, R> boolean checkKey(@NonNull String key, @NonNull T referent, R relative) {
        if (relative != null) {
            if (defaultKey(referent).equals(key)) {
                if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
                    logError("RecycleWeakReferenceManager: checkKey error! "
                            + ", when register: " + referent
                            + " ,because custom referent key can't be: " + key);
                }
                return false;
            }
            Reference weakReference = get(key);
            Object old = weakReference == null ? null : weakReference.get();
            // isInstance lets a subclass of the existing referent's class pass under the same key.
            if (referent != null && old != null && !(old.getClass().isInstance(referent))) {
                if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
                    logError("RecycleWeakReferenceManager: checkKey error"
                            + ", when register: " + referent
                            + " , because exist referentKey: " + key
                            + " ,referent: " + old);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Class simple name plus hash code, e.g. class Foo with hash 42 gives "Foo-42"; two objects of
     * one class with equal hash codes share a key.
     */
    private static String defaultKey(@NonNull Object referent) {
        final String hashCode = String.valueOf(referent.hashCode());
        return referent.getClass().getSimpleName() + "-" + hashCode;
    }

    /**
     * custom key of referent for weak reference
     * @param referent referent
     * @param extraInfo extra info
     * @return referentKey
     */
    public static String customKey(@NonNull Object referent, @NonNull String extraInfo) {
        // Appends to the default key, e.g. "Foo-42" and "detail" give "Foo-42-detail".
        return defaultKey(referent) + "-" + extraInfo;
    }

    /**
     * get recycle with key
     * @param key recycle key
     * @param <T> type of referent
     * @param <R> type of relative
     * @return RecycleReference
     * @see RecycleReference
     */
    public static <T, R>  RecycleReference<T, R> get(@NonNull String key){
        // Can be null, or a reference whose referent is already cleared but not yet removed by the
        // cleaner.
        return references.get(key);
    }

    private static void logError(String msg) {
        // The toast is shown only in debug builds; the error is logged in all builds.
        if (debug) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(msg);
        }
        AppLog.error("recycle_reference", msg);
    }

    /**
     * @see #register(String, Object, Object, RecycleReference.RecycleCallback)
     */
    public static <T> RecycleReference<T, Void> register(@NonNull T referent, RecycleReference.RecycleCallback callback){
        // Registers under the default key with a null relative, so checkKey does not check
        // anything.
        return register(defaultKey(referent), referent, null, callback);
    }

    /**
     * @param referentKey referentKey
     * @param referent obj
     * @param relative 这个主要依据判断，在存在ReferentKey冲突的时候能给一个合理的提示
     * @param callback 回调
     * @return RecycleReference
     */
    public static <T, R> RecycleReference<T, R> register(@NonNull String referentKey
            , @NonNull T referent, R relative, RecycleReference.RecycleCallback callback) {
        checkKey(referentKey, referent, relative);
        RecycleReference<T, R> weakReference = references.get(referentKey);
        // A live entry wins: the new relative and callback are not stored, and the existing
        // reference is returned.
        if (weakReference != null && weakReference.get() != null){
            return weakReference;
        } else {
            // A cleared entry still in the map has not been reached by the cleaner yet; it is
            // logged and then replaced.
            if (weakReference != null && weakReference.get() == null){
                logError("error: the weakReference of " + referent + " has be registered, but referent is null!");
            }
            RecycleReference reference = new RecycleReference<>(referentKey, referent, relative, callback, queue);
            references.put(referentKey, reference);
            // Called for each new registration; while a cleaner is running, compareAndSet makes
            // the call a no-op.
            startCleaner();
            return reference;
        }
    }

    private static void startCleaner() {
        if (cleanerRunning.compareAndSet(false, true)) {
            TransactionExecutor executor = CdoRouter.getService(TransactionExecutor.class);
            SchedulerProvider schedulerProvider = CdoRouter.getService(SchedulerProvider.class);
            executor.startTransaction(new BaseTransaction() {
                @Override
                protected Object compute() {
                    try {
                        while (true) {
                            // ReferenceQueue.remove() blocks until a reference is enqueued, so the
                            // loop waits on the worker thread rather than polling.
                            RecycleReference reference = (RecycleReference) queue.remove();
                            if (reference == null) {
                                break;
                            }
                            String key = reference.getKey();
                            remove(key);
                            Object relative = reference.getRelative();
                            RecycleReference.RecycleCallback callback = reference.getCallback();
                            AppLog.warn("recycle_reference", "recycle relative weak callback" +
                                    ", referentKey: " + key +
                                    ", relative: " + relative +
                                    ", weak: " + reference +
                                    ", referenceCallback: " + callback);
                            // A reference registered without a callback is only removed from the
                            // map.
                            if (callback != null) {
                                callback.onRecycled(key, relative, reference);
                            }
                        }
                    } catch (Throwable e) {
                        // Any throwable, including one from a callback, ends the loop; the finally
                        // block clears the flag so the next registration starts a new cleaner.
                        e.printStackTrace();
                    } finally {
                        cleanerRunning.compareAndSet(true, false);
                    }
                    return null;
                }

                @Override
                public int compareTo(Object o) {
                    // Always 0, so this transaction gives no ordering against others.
                    return 0;
                }
            }, schedulerProvider.io());
        }
    }

    /**
     * remove weak reference from cache
     * @param referentKey key of reference
     */
    public static <T, R> void remove(@NonNull String referentKey) {
        // Drops only the map entry; the cleaner calls this for each collected reference before
        // running its callback.
        references.remove(referentKey);
    }
}
