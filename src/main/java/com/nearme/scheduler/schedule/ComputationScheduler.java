/*
 * A fixed pool with one daemon thread per available processor, and at least one, named
 * cdo-computation-N at normal priority. Delayed tasks are dropped from the queue as soon as they
 * are cancelled.
 */
package com.nearme.scheduler.schedule;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * For CPU work: one thread per processor.
 */
public class ComputationScheduler extends ExecutorScheduler {

    public ComputationScheduler() {
        super(newPool());
    }

    private static ScheduledThreadPoolExecutor newPool() {
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(
                Math.max(1, Runtime.getRuntime().availableProcessors()),
                threadFactory("cdo-computation", Thread.NORM_PRIORITY));
        pool.setRemoveOnCancelPolicy(true);
        return pool;
    }
}
