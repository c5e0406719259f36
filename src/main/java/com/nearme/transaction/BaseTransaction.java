/*
 * Defines an abstract unit of background work that a manager registers, runs once on a worker
 * thread, reports to listeners and then unregisters. The manager sets the manager, worker and
 * result before scheduling. run() marks the task running, calls onStart(), runs compute() unless
 * cancelled, marks it finished and then calls finish(), which removes it from the manager and
 * cancels its worker. Subclasses report outcomes from inside compute() through notifySuccess or
 * notifyFailed, and both stay silent once cancel() has run. compareTo orders transactions so that
 * higher priorities come first.
 */
package com.nearme.transaction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.network.proguard.annotations.DoNotProGuard;
import com.nearme.network.util.LogUtility;
import com.nearme.scheduler.IResult;
import com.nearme.scheduler.IScheduler;

import java.lang.ref.WeakReference;

import network.LegacyResultCallback;
import network.ResultCallback;
import network.Tagged;
import network.TransactionListener;

@DoNotProGuard
public abstract class BaseTransaction<T> implements Runnable, Comparable<BaseTransaction<T>>, Tagged {
    
    /* sequence of task ids */
    private static int sequence = 0;
    /**
     * Taken from nextId() at construction; the manager uses it as the key of its transaction map
     * and hands it back to listeners.
     */
    private int id;
    private int type;
    private WeakReference<LegacyResultCallback<T>> weakListener;
    private WeakReference<ResultCallback<T>> weakGroupListener;
    /**
     * Strong reference that keeps the listener alive as long as this transaction, whereas
     * weakListener and weakGroupListener are skipped once their target has been collected.
     */
    private LegacyResultCallback<T> listener;
    private TransactionManager  manager;
    private Priority priority;
    private TransactionListener finishCallback;
    /**
     * Scheduler handles set by the manager; cancel() cancels both if they are still live, and
     * finish() cancels the worker.
     */
    private IResult result;
    private IScheduler.Worker worker;
    private WeakReference<Context> contextRef;
    /** tag used to cancel transactions as a group; taken from a tagged context */
    private String tag;
    /**
     * Set by cancel(); run() checks it before compute(), and both notify methods return early on
     * it, so a cancelled task reports nothing.
     */
    private boolean cancelled;
    private boolean logTime;
    /**
     * Package-visible; set in onStart() and read in finish() only when logTime is on.
     */
    long startTime;
    private String name;

    /**
     * Volatile so readers on other threads see the latest state; every write in this class happens
     * under the instance lock.
     */
    private volatile Status status;

    public static enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        TASK_FINISHED,
    }

    /** priority of transaction */
    public static enum Priority {
        /** low priority */
        LOW,
        /** normal priority, which is the default one */
        NORMAL,
        /** high priority */
        HIGH,
        /** immediate priority, we want this to happen ASAP */
        IMMEDIATE,
    }

    /**
     * Uses type 0, NORMAL priority and no context, so there is no tag unless setTag is called.
     */
    public BaseTransaction() {
        this(0, Priority.NORMAL);
    }

    private String buildLogTag() {
        String tag = getTag();
        // Example: tag "page" and name "load" give "BaseTransaction-pageload"; with a null or
        // empty tag, only the name is used.
        tag = TextUtils.isEmpty(tag) ? this.name : tag + this.name;
        return "BaseTransaction-" + tag;
    }
    
    /** no need to call this, the transaction manager does it when push a transaction 
     * 
     * @param manager */
    public void setManager(TransactionManager manager) {
        this.manager = manager;
    }

    public void setWorker(IScheduler.Worker worker) {
        this.worker = worker;
    }

    public BaseTransaction(int type, Priority priority) {
        this(null, type, priority);
    }

    public BaseTransaction(Context context, int type, Priority priority) {
        this.status = Status.PENDING;
        // nextId() increments a shared counter under the class lock and resets it to 1 when it
        // reaches Short.MAX_VALUE, so ids run from 1 to 32766 and then repeat.
        this.id = nextId();
        this.type = type;
        this.priority = priority;
        // A null context is ignored; a Tagged context also supplies the tag used for group
        // cancellation.
        this.attachContext(context);
        this.status = Status.PENDING;
    }

    /**
     * inner method, never modify
     *
     * @return task id
     */
    synchronized protected static int nextId() {
        // task ids wrap around within [1, Short.MAX_VALUE)
        return (++sequence >= Short.MAX_VALUE) ? (sequence = 1) : sequence;
    }

    /** submits this transaction to the shared manager on the io scheduler */
    public void execute() {
        // Goes through the singleton manager, so the transaction is registered, observed and
        // scheduled on the shared io scheduler.
        TransactionManager.getInstance().startTransaction(this, TransactionManager.getSchedulers().io());
    }
    
    /** cancels the transaction and its scheduled work */
    public void cancel() {
        // Set first so that a compute() already running stops reporting results as soon as
        // possible.
        cancelled = true;

        if (result != null && !result.isCanceled()) {
            result.cancel();
        }
        if (worker != null && !worker.isCanceled()) {
            worker.cancel();
        }

        synchronized (this) {
            this.status = Status.TASK_FINISHED;
        }

        // cancel() does not call finish() or manager.remove(), so any finish callback is told
        // here.
        if (finishCallback != null) {
            finishCallback.onTransactionDone(this);
        }
    }

    public void run() {
        synchronized (this) {
            // Only PENDING moves to RUNNING: the manager has usually already called markRunning(),
            // and a task cancelled before running stays TASK_FINISHED.
            if (this.status == Status.PENDING) {
                this.status = Status.RUNNING;
            }
        }

        onStart();
        try {
            // Covers a cancel() that arrives after scheduling but before the worker runs this
            // task.
            if (!isCancelled()) {
                compute();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            notifyFailed(0, t);
        } finally {
            synchronized (this) {
                this.status = Status.TASK_FINISHED;
            }
        }
        // Runs after the status becomes TASK_FINISHED, including after a failure.
        finish();
    }

    /**
     * the transaction's work, run on the worker thread
     *
     */
    protected abstract T compute();

    protected void finish() {
        if (this.logTime) {
            Log.i("BaseTransaction", "startup-opt " + buildLogTag() + " cost " + (System.currentTimeMillis() - this.startTime) + "ms");
        }
        if (getManager() != null) {
            // The manager forwards this to its observer's onFinish and then drops the id from its
            // map.
            getManager().remove(this);
        }
        if (worker != null && !worker.isCanceled()) {
            worker.cancel();
        }
    }

    /**
     * Example: this HIGH (ordinal 2) against LOW (ordinal 0) gives 0 - 2 = -2, so HIGH sorts ahead
     * of LOW in an ascending order.
     */
    public int compareTo(BaseTransaction<T> obj) {
        // call order: high-priority -> low-priority
        final Priority my = getPriority(), other = obj.getPriority();

        if (my == other) {
            return 0;
        }
        return other.ordinal() - my.ordinal();
    }

    private Priority getPriority() {
        return priority;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void attachContext(Context context) {
        if (context != null) {
            this.contextRef = new WeakReference<>(context);
            // Copying the context's tag lets TransactionManager.cancel(Tagged) cancel this
            // transaction together with others from the same context.
            if (context instanceof Tagged) {
                setTag(((Tagged) context).getTag());
            }
        }
    }

    /* setter and getter */
    protected int getId() {
        return id;
    }

    protected int getType() {
        return type;
    }

    /** notify observer success-callback,must call in compute progress
     * 
     * @param data
     * @param statusCode */
    protected void notifySuccess(T data, int statusCode) {
        if (isCancelled()) {
            return;
        }
        // Listeners are called in this order: weak legacy, strong legacy, then weak group. Each
        // one that is set and still reachable gets the same type, id, code and data.
        if (weakListener != null) {
            LegacyResultCallback<T> listener = weakListener.get();
            if (listener != null) {
                listener.onSuccess(getType(), getId(), statusCode, data);
            } else {
                LogUtility.debug("BaseTransaction",
                        "notifySuccess: listener in weak ref is null");
            }
        }
        if (this.listener != null) {
            this.listener.onSuccess(getType(), getId(), statusCode, data);
        } else {
            LogUtility.debug("BaseTransaction",
                    "notifySuccess: listener in strong ref is null");
        }
        if (weakGroupListener != null) {
            ResultCallback<T> listener = weakGroupListener.get();
            if (null != listener) {
                listener.onSuccess(getType(), getId(), statusCode, data);
            }
        }
    }

    /** notify observer failed-callback,must call in compute progress
     * 
     * @param statusCode
     * @param cause */
    protected void notifyFailed(int statusCode, Object cause) {
        if (isCancelled()) {
            return;
        }
        if (weakListener != null) {
            LegacyResultCallback<T> listener = weakListener.get();
            if (listener != null) {
                listener.onFailure(getType(), getId(), statusCode, cause);
            } else {
                LogUtility.debug("BaseTransaction",
                        "notifyFailed: listener in weak ref is null");
            }
        }
        // Same order and cancellation rule as notifySuccess; run() calls this with code 0 when
        // compute() throws.
        if (this.listener != null) {
            listener.onFailure(getType(), getId(), statusCode, cause);
        } else {
            LogUtility.debug("BaseTransaction",
                    "notifyFailed: listener in strong ref is null");
        }
        if (null != weakGroupListener) {
            ResultCallback<T> listener = weakGroupListener.get();
            if (null != listener) {
                listener.onFailure(getType(), getId(), statusCode, cause);
            }
        }
    }

    /**
     * extend point, which will be executed before {@link #compute()}
     */
    protected void onStart() {
        // The manager passes this on to its observer as onStart.
        if (getManager() != null) {
            getManager().notifyFinished(this);
        }
        if (this.logTime) {
            startTime = System.currentTimeMillis();
        }
    }

    protected TransactionManager getManager() {
        return this.manager;
    }

    public void setLogTime(boolean logTime) {
        this.logTime = logTime;
    }

    @Deprecated
    public void setWeakListener(LegacyResultCallback<T> listener) {
        // Passing null clears the weak listener rather than wrapping null.
        if (null == listener) {
            weakListener = null;
        } else {
            weakListener = new WeakReference<LegacyResultCallback<T>>(listener);
        }
    }

    public void setListener(LegacyResultCallback<T> listener) {
        this.listener = listener;
    }

    public void setResult(IResult result) {
        this.result = result;
    }

    /**
     * The manager calls this before scheduling, so status reads RUNNING while the task waits in
     * the scheduler queue.
     */
    protected void markRunning() {
        synchronized (BaseTransaction.this) {
            this.status = Status.RUNNING;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** @param name task name used in timing logs */
    public void setName(String name) {
        this.name = name;
    }
}
