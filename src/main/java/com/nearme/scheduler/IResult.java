package com.nearme.scheduler;

/**
 * Handle of one scheduled piece of work.
 */
public interface IResult {

    /** stops the work if it has not run yet, interrupting it if it is running */
    void cancel();

    boolean isCanceled();
}
