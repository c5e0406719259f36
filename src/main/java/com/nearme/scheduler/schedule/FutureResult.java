/*
 * Adapts a Future to IResult: cancel interrupts running work and cancelQuietly lets it finish.
 * Both set the flag first, so isCanceled reports true even when Future.cancel fails because the
 * task already completed.
 */
package com.nearme.scheduler.schedule;

import com.nearme.scheduler.IResult;

import java.util.concurrent.Future;

/**
 * {@link IResult} over a {@link Future}.
 */
class FutureResult implements IResult {
    private final Future<?> future;
    private volatile boolean canceled;

    FutureResult(Future<?> future) {
        this.future = future;
    }

    @Override
    public void cancel() {
        canceled = true;
        future.cancel(true);
    }

    /** cancels without interrupting work that already runs */
    void cancelQuietly() {
        canceled = true;
        future.cancel(false);
    }

    @Override
    public boolean isCanceled() {
        return canceled || future.isCancelled();
    }
}
