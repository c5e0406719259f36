package app.scheduler;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.scheduler.IScheduler;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.BaseTransation;
import com.nearme.transaction.b_2;

import java.util.concurrent.TimeUnit;

import network.Tagged;
import network.TransactionCallback;
import network.TransactionExecutor;

/**
 * Registered with the router as the TransactionExecutor. Every method forwards to the object
 * returned by b_2.b(), which is fetched again on each call.
 */
@RouterService(interfaces = TransactionExecutor.class)
public class TransactionServiceImpl implements TransactionExecutor {


    @Override
    public void cancel(Tagged transaction) {
        b_2.b().cancel(transaction);
    }

    public void setInterceptor(TransactionCallback observer) {
        b_2.b().d(observer);
    }

    public void startTransaction(BaseTransaction baseTransaction) {
        b_2.b().h(baseTransaction);
    }

    @Override
    public void startTransaction(BaseTransaction baseTransaction, IScheduler iScheduler) {
        b_2.b().startTransaction(baseTransaction,iScheduler);
    }

    /**
     * l is counted in timeUnit and is passed through unchanged.
     */
    public void startTransaction(BaseTransaction baseTransaction, IScheduler iScheduler, long l, TimeUnit timeUnit) {
        b_2.b().i(
                baseTransaction, iScheduler, l, timeUnit);
    }

    /**
     * The BaseTransation overloads return the int from the delegate, while the BaseTransaction
     * overloads return nothing.
     */
    public int startTransaction(BaseTransation baseTransation) {
       return b_2.b().f(baseTransation);
    }

    @Override
    public int startTransaction(BaseTransation baseTransation, IScheduler iScheduler) {
       return b_2.b().startTransaction(baseTransation,iScheduler);
    }

    public int startTransaction(BaseTransation baseTransation, IScheduler iScheduler, long l, TimeUnit timeUnit) {
        return b_2.b().g(
                baseTransation, iScheduler, l, timeUnit);
    }
}
