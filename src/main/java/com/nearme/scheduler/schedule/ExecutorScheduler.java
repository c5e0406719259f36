/*
 * Each worker hands its work to the shared executor and keeps a FutureResult for every task in a
 * pending set. The wrapped action removes its own entry when it ends, whether it returns or
 * throws. Cancelling the worker cancels whatever is still in the set and empties it. Subclasses
 * build their pools with threadFactory.
 */
package com.nearme.scheduler.schedule;

import com.nearme.scheduler.IResult;
import com.nearme.scheduler.IScheduler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scheduler over a {@link ScheduledExecutorService}. A worker remembers the work it scheduled and
 * cancels what is still pending when it is cancelled itself.
 */
class ExecutorScheduler implements IScheduler {
    private final ScheduledExecutorService executor;

    ExecutorScheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    static ThreadFactory threadFactory(final String prefix, final int priority) {
        // Each factory has its own counter, so threads are named prefix-1, prefix-2 and so on. As
        // daemons, they never keep the process alive.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
                t.setDaemon(true);
                t.setPriority(priority);
                return t;
            }
        };
    }

    @Override
    public Worker createWorker() {
        return new ExecutorWorker();
    }

    private class ExecutorWorker implements Worker {
        /**
         * The set is concurrent because pool threads remove entries while callers add entries and
         * cancel() iterates.
         */
        private final Set<FutureResult> pending = ConcurrentHashMap.newKeySet();
        private volatile boolean canceled;

        @Override
        public IResult schedule(Runnable action) {
            return schedule(action, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public IResult schedule(final Runnable action, long delayTime, TimeUnit unit) {
            // The wrapper needs its own FutureResult, which exists only after submitting. The
            // one-element array lets it read the result once it is filled in below, and the null
            // check covers an action that ends before that.
            final FutureResult[] holder = new FutureResult[1];
            Runnable wrapped = new Runnable() {
                @Override
                public void run() {
                    try {
                        action.run();
                    } finally {
                        if (holder[0] != null) {
                            pending.remove(holder[0]);
                        }
                    }
                }
            };
            // A delay of zero or less, such as the one schedule(action) passes, goes to submit and
            // runs as soon as a thread is free. Only a positive delay uses the timed schedule.
            FutureResult result = new FutureResult(delayTime > 0
                    ? executor.schedule(wrapped, delayTime, unit)
                    : executor.submit(wrapped));
            holder[0] = result;
            pending.add(result);
            return result;
        }

        /**
         * Cancels work of this worker that has not started; the running work is not interrupted,
         * since a transaction cancels its worker itself when it finishes.
         */
        @Override
        public void cancel() {
            canceled = true;
            for (FutureResult r : pending) {
                r.cancelQuietly();
            }
            // The set is cleared after every entry is cancelled, so a later cancel() has nothing
            // left to repeat.
            pending.clear();
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }
}
