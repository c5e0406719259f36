package com.nearme.scheduler;

import java.util.concurrent.TimeUnit;

/**
 * Runs work on a kind of thread (io pool, computation pool, new thread, a looper).
 */
public interface IScheduler {

    /**
     * A worker groups the work scheduled through it, so it can be cancelled together.
     */
    Worker createWorker();

    interface Worker extends IResult {

        IResult schedule(Runnable action);

        IResult schedule(Runnable action, long delayTime, TimeUnit unit);
    }
}
