/*
 * Starts transactions on a given IScheduler and cancels by Tagged object. The deprecated overload
 * takes BaseTransation and returns an int, while the other takes BaseTransaction and returns
 * nothing.
 */
package network;

import com.nearme.network.proguard.annotations.DoNotProGuard;
import com.nearme.scheduler.IScheduler;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.BaseTransation;

@DoNotProGuard
public interface TransactionExecutor {

    @Deprecated
    int startTransaction(BaseTransation transaction, IScheduler scheduler);

    void startTransaction(BaseTransaction transaction, IScheduler scheduler);

    void cancel(Tagged tagged);
}
