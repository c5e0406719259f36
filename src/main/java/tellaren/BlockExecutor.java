/*
 * Runs block download tasks on a lazily created thread pool that every submit and execute call
 * shares. The pool has no fixed size limit.
 */
package tellaren;

import core.util.MiscUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * thread pool for block download
 */
public class BlockExecutor {

    private ExecutorService executor;

    /**
     * BlockCall is passed straight through as a Runnable.
     */
    public void submit(com.nearme.thor.core.block.BlockCall call) {
        execute(call);
    }

    public void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * Synchronized, so when several threads make the first call at once, only one pool is created.
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // The pool has zero core threads and a SynchronousQueue, so each task goes to an idle
            // thread or to a new one and is never queued. Threads idle for 60 seconds are ended.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), MiscUtils.newDaemonThreadFactory("Thor Block Download", false));
        }
        return executor;
    }
}
