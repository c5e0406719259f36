/*
 * Builds the pool an ExecutorScheduler runs on. The core size is twice the processor count but at
 * least 4, so a 4-core device gets 8 threads. Idle threads, core ones included, stop after 60 s,
 * and cancelled tasks leave the queue at once.
 */
package com.nearme.scheduler.schedule;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * For blocking work (network, disk): a pool that grows with the load.
 */
public class IoScheduler extends ExecutorScheduler {

    public IoScheduler() {
        super(newPool());
    }

    private static ScheduledThreadPoolExecutor newPool() {
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(
                Math.max(4, Runtime.getRuntime().availableProcessors() * 2),
                threadFactory("cdo-io", Thread.NORM_PRIORITY));
        pool.setKeepAliveTime(60, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        pool.setRemoveOnCancelPolicy(true);
        return pool;
    }
}
