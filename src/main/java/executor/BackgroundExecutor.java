/*
 * Runs work on one fixed pool of two to four daemon threads and hands work back to the main
 * thread. execute and runOnBackground queue on the same pool. runOnUiThread and runOnMainThread
 * run work inline when already on the main thread, or post it through one Handler made lazily on
 * the main looper. The pool and the handler are static, so every caller shares them.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs short app work off the main thread on a shared pool, and hands results back to the main
 * thread.
 */
public class BackgroundExecutor {

    /**
     * The core count is clamped to 2..4: one core gives 2, three cores give 3, eight cores give 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ExecutorService EXECUTOR;

    static {
        // Core and maximum size are equal and the queue has no bound, so tasks beyond POOL_SIZE
        // wait in the queue instead of adding threads, and a full queue never rejects a task.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "appdetail-bg-" + count.incrementAndGet());
                        // Daemon threads do not keep the JVM running on their own.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Even core threads end after 30 idle seconds, so an idle app holds no pool threads; the
        // next task starts new ones.
        pool.allowCoreThreadTimeOut(true);
        EXECUTOR = pool;
    }

    private static volatile Handler sMainHandler;

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        execute(runnable);
    }

    /** Runs now when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    private static Handler mainHandler() {
        // Double-checked creation: the field is volatile, so other threads see a fully built
        // Handler once it is set.
        if (sMainHandler == null) {
            synchronized (BackgroundExecutor.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }
}
