/*
 * A single callback invoked with a BaseTransaction once it is done.
 */
package network;

import com.nearme.transaction.BaseTransaction;

public interface TransactionListener {

    void onTransactionDone(BaseTransaction transaction);
}
