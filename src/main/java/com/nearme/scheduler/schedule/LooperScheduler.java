/*
 * Each worker posts its actions to the one Handler on the given Looper, tags them with a token the
 * worker owns, and tracks its outstanding results in a concurrent set. A result's cancel takes its
 * callback off the queue and out of the set. The wrapping Runnable removes itself from the set and
 * skips the action if it was cancelled meanwhile, and cancelling the worker cancels every pending
 * result.
 */
package com.nearme.scheduler.schedule;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.nearme.scheduler.IResult;
import com.nearme.scheduler.IScheduler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on the thread of a {@link Looper} (the main thread for the main looper).
 */
public class LooperScheduler implements IScheduler {
    private final Handler handler;

    public LooperScheduler(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker();
    }

    private class HandlerWorker implements Worker {
        /**
         * Each worker has its own token, so removeCallbacks targets only this worker's posts on a
         * handler that all workers share.
         */
        private final Object token = new Object();
        private final Set<IResult> pending = ConcurrentHashMap.newKeySet();
        private volatile boolean canceled;

        @Override
        public IResult schedule(Runnable action) {
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public IResult schedule(final Runnable action, long delayTime, TimeUnit unit) {
            // A one-element array lets the result, built first, refer to the Runnable that is
            // created after it.
            final Runnable[] self = new Runnable[1];
            final IResult result = new IResult() {
                volatile boolean resultCanceled;

                @Override
                public void cancel() {
                    resultCanceled = true;
                    handler.removeCallbacks(self[0], token);
                    pending.remove(this);
                }

                @Override
                public boolean isCanceled() {
                    return resultCanceled;
                }
            };
            self[0] = new Runnable() {
                @Override
                public void run() {
                    pending.remove(result);
                    // The flag is checked again at run time, because cancel can come after the
                    // callback has already left the queue.
                    if (!result.isCanceled()) {
                        action.run();
                    }
                }
            };
            pending.add(result);
            // Uses uptime, the clock postAtTime expects, and clamps a negative delay to 0, so -5 s
            // runs as soon as possible.
            handler.postAtTime(self[0], token, SystemClock.uptimeMillis() + Math.max(0, unit.toMillis(delayTime)));
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
            for (IResult r : pending) {
                r.cancel();
            }
            pending.clear();
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }
}
