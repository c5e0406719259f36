/*
 * Each createWorker builds a single-thread executor and wraps an ExecutorScheduler worker over it.
 * The actions of one worker run one at a time on that thread, while different workers run in
 * parallel on their own threads.
 */
package com.nearme.scheduler.schedule;

import com.nearme.scheduler.IResult;
import com.nearme.scheduler.IScheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Every worker runs its work on a thread of its own.
 */
public class NewThreadScheduler implements IScheduler {

    public static NewThreadScheduler create() {
        return new NewThreadScheduler();
    }

    @Override
    public Worker createWorker() {
        final ScheduledThreadPoolExecutor single = new ScheduledThreadPoolExecutor(1,
                ExecutorScheduler.threadFactory("cdo-new-thread", Thread.NORM_PRIORITY));
        single.setKeepAliveTime(1, TimeUnit.SECONDS);
        // The lone thread ends after 1 s idle and is started again by the next task.
        single.allowCoreThreadTimeOut(true);
        final Worker inner = new ExecutorScheduler(single).createWorker();
        return new Worker() {
            @Override
            public IResult schedule(Runnable action) {
                return inner.schedule(action);
            }

            @Override
            public IResult schedule(Runnable action, long delayTime, TimeUnit unit) {
                return inner.schedule(action, delayTime, unit);
            }

            @Override
            public void cancel() {
                inner.cancel();
                // Cancelling also shuts the executor down, so it accepts no new tasks afterwards
                // and further work needs a fresh worker.
                single.shutdown();
            }

            @Override
            public boolean isCanceled() {
                return inner.isCanceled();
            }
        };
    }
}
