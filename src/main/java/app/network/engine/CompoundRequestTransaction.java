/*
 * Runs a BaseRequest through RemoteConfigCallback.compoundRequest inside a BaseTransaction and
 * reports the outcome to listeners rather than by return value.
 */
package app.network.engine;

import app.network2.NetworkResult;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.transaction.BaseTransaction;

import netcore.RemoteConfigCallback;

public class CompoundRequestTransaction<T> extends BaseTransaction<NetworkResult<T>> {
    private RemoteConfigCallback engine;
    private BaseRequest<T> request;

    public CompoundRequestTransaction(BaseRequest<T> request, RemoteConfigCallback engine) {
        this.request = request;
        this.engine = engine;
    }

    @Override
    protected NetworkResult<T> compute() {
        try {
            NetworkResult<T> result = engine.compoundRequest(request);
            // Success is reported with code 1 and the NetworkResult. A BaseDALException becomes a
            // failure with code 0, and other exceptions are not caught here.
            notifySuccess(result, 1);
        } catch (BaseDALException e) {
        	notifyFailed(0, e);
        }
        // Always null, so callers get the result only through notifySuccess or notifyFailed.
        return null;
    }

}
