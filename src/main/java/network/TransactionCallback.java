/*
 * Receives start, finish and progress notifications for a BaseTransaction, with progress given as
 * a long.
 */
package network;

import com.nearme.network.proguard.annotations.DoNotProGuard;
import com.nearme.transaction.BaseTransaction;

@DoNotProGuard
public interface TransactionCallback {

    void onStart(BaseTransaction transaction);

    void onFinish(BaseTransaction transaction);

    void onProgress(BaseTransaction transaction, long progress);
}
