/*
 * Offers transaction starts in two families: one takes BaseTransaction and returns nothing, the
 * other takes BaseTransation and returns the manager's int. Each family comes in immediate,
 * scheduler-bound and delayed forms, and cancel and setInterceptor complete the executor.
 */
package app.scheduler;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.scheduler.IScheduler;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.BaseTransation;
import com.nearme.transaction.TransactionManager;

import java.util.concurrent.TimeUnit;

import network.Tagged;
import network.TransactionCallback;
import network.TransactionExecutor;

/**
 * Registered with the router as the TransactionExecutor. Every method forwards to the object
 * returned by TransactionManager.getInstance(), which is fetched again on each call.
 */
@RouterService(interfaces = TransactionExecutor.class)
public class TransactionServiceImpl implements TransactionExecutor {


    @Override
    public void cancel(Tagged transaction) {
        TransactionManager.getInstance().cancel(transaction);
    }

    public void setInterceptor(TransactionCallback observer) {
        TransactionManager.getInstance().setObserver(observer);
    }

    /**
     * Without a scheduler, the BaseTransaction goes to startAsync, which leaves the choice of
     * thread to the manager.
     */
    public void startTransaction(BaseTransaction baseTransaction) {
        TransactionManager.getInstance().startAsync(baseTransaction);
    }

    @Override
    public void startTransaction(BaseTransaction baseTransaction, IScheduler iScheduler) {
        TransactionManager.getInstance().startTransaction(baseTransaction,iScheduler);
    }

    /**
     * The delay l is read in timeUnit units and passed unchanged to scheduleDelayed.
     */
    public void startTransaction(BaseTransaction baseTransaction, IScheduler iScheduler, long l, TimeUnit timeUnit) {
        TransactionManager.getInstance().scheduleDelayed(
                baseTransaction, iScheduler, l, timeUnit);
    }

    /**
     * Returns the int from start unchanged; the other BaseTransation overloads likewise pass the
     * manager's int result back.
     */
    public int startTransaction(BaseTransation baseTransation) {
       return TransactionManager.getInstance().start(baseTransation);
    }

    @Override
    public int startTransaction(BaseTransation baseTransation, IScheduler iScheduler) {
       return TransactionManager.getInstance().startTransaction(baseTransation,iScheduler);
    }

    public int startTransaction(BaseTransation baseTransation, IScheduler iScheduler, long l, TimeUnit timeUnit) {
        return TransactionManager.getInstance().startDelayed(
                baseTransation, iScheduler, l, timeUnit);
    }
}
