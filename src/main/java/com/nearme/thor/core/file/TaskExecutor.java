/*
 * Lazily creates one thread pool per TaskExecutor, with no core threads, an Integer.MAX_VALUE
 * thread limit, a 60-second idle timeout and a SynchronousQueue. Each submitted task therefore
 * runs at once on an idle or new thread from MiscUtils' factory.
 */
package com.nearme.thor.core.file;

import core.util.MiscUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private ExecutorService executorService;

    public void execute2(Runnable runnable) {
        this.getExecutorService().execute(runnable);
    }

    /**
     * Synchronized so that concurrent first callers get the same single pool.
     */
    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(0, 2147483647,
                    60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), MiscUtils
                    .newDaemonThreadFactory("Thor File Download", false));
        }

        return executorService;
    }
}
