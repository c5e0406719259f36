/*
 * Keeps a single registry of live transactions, keyed by id, and starts, tracks and cancels them.
 * start and startDelayed attach the manager, register the transaction, tell the observer, mark it
 * running and hand it to a new worker from the given scheduler. The transaction later calls
 * notifyFinished from onStart() and remove() from finish(). The observer sees onProgress when a
 * task is scheduled, onStart when it runs and onFinish when it is removed. Access to the map is
 * guarded by locking on the map itself.
 */
package com.nearme.transaction;

import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.TraceViewUtil;
import com.nearme.scheduler.IResult;
import com.nearme.scheduler.IScheduler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import network.Tagged;
import network.TransactionCallback;
import network.TransactionExecutor;

/** work pool, used for run transactions,manage transactions's life cycle,and providing transaction cancel methods */
public class TransactionManager implements TransactionExecutor {

    private static volatile TransactionManager instance;
    private static volatile network.SchedulerProvider schedulers;

    /**
     * Keyed by transaction id, so a new transaction with the same id replaces the earlier entry.
     */
    private final HashMap<Integer, BaseTransaction> transactions = new HashMap<>();

    private TransactionCallback observer;
    protected TransactionManager() {

    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully built instance.
     */
    public static TransactionManager getInstance(){
        if(null == instance){
            synchronized (TransactionManager.class) {
                if (null == instance) {
                    instance = new TransactionManager();
                }
            }
        }
        return instance;
    }

    public static network.SchedulerProvider getSchedulers() {
        if(null == schedulers) {
            synchronized (TransactionManager.class) {
                if(null == schedulers) {
                    schedulers = new SchedulerProvider();
                }
            }
        }
        return schedulers;
    }

    @Deprecated
    public void startAsync(BaseTransaction tran) {
        start(tran, getSchedulers().io());
    }

    public void scheduleDelayed(BaseTransaction tran, IScheduler scheduler, long delayTime, TimeUnit unit) {
        startDelayed(tran, scheduler, delayTime, unit);
    }

    /**
     * Returns the transaction's id, or 0 if tran is null.
     */
    @Override
    public int startTransaction(BaseTransation tran, IScheduler scheduler) {
        return start(tran, scheduler);
    }

    @Override
    public void startTransaction(BaseTransaction tran, IScheduler scheduler) {
        start(tran, scheduler);
    }

    public int start(BaseTransation tran) {
        return start(tran, getSchedulers().io());
    }

    public int startDelayed(BaseTransation tran, IScheduler scheduler, long delayTime, TimeUnit unit) {
        return startDelayed((BaseTransaction) tran, scheduler, delayTime, unit);
    }

    private int start(BaseTransaction tran, IScheduler scheduler) {
        int id = 0;
        if (tran != null) {
            try {
                tran.setManager(this);

                // When the pipeline is enabled, finish() logs the task's run time under the
                // current trace name.
                if (NetAppUtil.isPipelineEnabled()) {
                    tran.setLogTime(true);
                    tran.setName(TraceViewUtil.getTraceName());
                }

                synchronized (transactions) {
                    transactions.put(tran.getId(), tran);
                }

                // Immediate start, so the observer gets a delay of 0.
                notifyScheduled(tran, 0);
                id = tran.getId();
                // Each transaction gets its own worker, which finish() or cancel() cancels
                // afterwards.
                final IScheduler.Worker worker = scheduler.createWorker();
                tran.markRunning();
                tran.setWorker(worker);
                // setResult stores the scheduled handle so that cancel() can stop the task before
                // it runs.
                tran.setResult(worker.schedule(tran));

            } catch(Exception e) {
                tran.notifyFailed(0, e);
                e.printStackTrace();
                if (NetAppUtil.isDebuggable()) {
                    throw e;
                }
            }
        }
        return id;
    }

    private int startDelayed(BaseTransaction tran, IScheduler scheduler, long delayTime, TimeUnit unit) {
        int id = 0;
        if (tran != null) {
            try {
                tran.setManager(this);

                synchronized (transactions) {
                    transactions.put(tran.getId(), tran);
                }

                // The delay goes to the observer in milliseconds; for example, 2 SECONDS gives
                // 2000.
                notifyScheduled(tran, unit.toMillis(delayTime));

                id = tran.getId();
                final IScheduler.Worker worker = scheduler.createWorker();
                tran.markRunning();
                final IResult result = worker.schedule(tran, delayTime, unit);
                tran.setWorker(worker);
                tran.setResult(result);

            } catch (Exception e) {
                tran.notifyFailed(0, e);
                e.printStackTrace();
                if (NetAppUtil.isDebuggable()) {
                    throw e;
                }
            }
        }
        return id;
    }

    /** called by a transaction when it has finished */
    public void remove(BaseTransaction tran) {

    	// The observer is told before the id leaves the map.
    	if (observer != null) {
            observer.onFinish(tran);
        }

        synchronized (transactions) {
            transactions.remove(tran.getId());
        }
    }

    /** cancel all transactions in manager whose tag equals the target's tag */
    @Override
    public void cancel(Tagged target) {
        // A null target or a null tag cancels nothing.
        String tag = target != null ? target.getTag() : null;
        if (tag == null) {
            return;
        }
        synchronized (transactions) {
            Iterator<Map.Entry<Integer, BaseTransaction>> iterator = transactions
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, BaseTransaction> entry = iterator.next();
                if(entry == null){
                    continue;
                }
                BaseTransaction transaction = entry.getValue();
                if (transaction != null && tag.equals(transaction.getTag())) {
                    // Cancels each match and removes it through the iterator, which avoids a
                    // ConcurrentModificationException while looping over the map.
                    transaction.cancel();
                    iterator.remove();
                }
            }
        }
    }

    public void setObserver(TransactionCallback observer) {
        this.observer = observer;
    }

    /**
     * Called from BaseTransaction.onStart(), so it marks the start of a run and is forwarded as
     * onStart.
     */
    public void notifyFinished(BaseTransaction transaction) {
        if (observer != null) {
            observer.onStart(transaction);
        }
    }

    public void notifyScheduled(BaseTransaction transaction, long delay) {
        if (observer != null) {
            observer.onProgress(transaction, delay);
        }
    }
}
