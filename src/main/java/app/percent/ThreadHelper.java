/*
 * Spreads the download queue's work over a single named work thread, or an executor set to replace
 * it, and over a cached pool for blocking jobs. post and postCallback take the same path, so with
 * the one-thread executor, callbacks run in posting order with the queue's own work.
 */
package app.percent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads of the download queue. post runs work one at a time on the queue's work thread (or on
 * the executor set with setExecutor); postCallback runs on the same thread, so callbacks keep their
 * order with the queue's own work; postBackground runs on a pool, for blocking work.
 */
public class ThreadHelper {

    private final ExecutorService workThread = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "Thread-DownloadQueue"));

    private final ExecutorService background = Executors.newCachedThreadPool(
            r -> new Thread(r, "Thread-DownloadQueue-bg"));

    private volatile Executor executor;

    /**
     * A null executor brings back the queue's own work thread.
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void post(Runnable runnable) {
        // Read once, so a concurrent setExecutor cannot change the target between the null check
        // and the call.
        Executor current = executor;
        if (current != null) {
            current.execute(runnable);
        } else {
            workThread.execute(runnable);
        }
    }

    public void postCallback(Runnable runnable) {
        post(runnable);
    }

    public void postBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
