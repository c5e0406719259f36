/*
 * Base for transactions that call the network engine looked up through ServiceRouter. Every
 * constructor funnels into the three-argument one, so the id and priority always reach the
 * superclass and the context, which may be null, goes to s.
 */
package com.oplus.appdetail.common.loader.network;

import android.content.Context;

import router.ServiceRouter;
import com.nearme.network.INetRequestEngine;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.request.IRequest;
import com.nearme.transaction.BaseTransation;

import java.util.HashMap;

public abstract class BaseNetworkTransaction<T> extends BaseTransation<T> {

    public BaseNetworkTransaction(BaseTransation.Priority priority) {
        this(null, 0, priority);
    }

    protected INetRequestEngine getEngine() {
        return ServiceRouter.getService(INetRequestEngine.class);
    }

    /**
     * Non-null data goes to l with 1, while null goes to k with 0 and no payload, so a subclass
     * can hand over whatever its fetch produced without checking it first.
     */
    protected void deliver(T data) {
        if (data != null) {
            l(data, 1);
        } else {
            k(0, null);
        }
    }

    /**
     * Looks the engine up again on each call and passes null as its first argument, followed by
     * the request and headers; the result type is inferred from the caller's assignment.
     */
    protected <E> E request2(IRequest request, HashMap<String, String> header) throws BaseDALException {
        return getEngine().request(null, request, header);
    }

    public BaseNetworkTransaction(int id, BaseTransation.Priority priority) {
        this(null, id, priority);
    }

    public BaseNetworkTransaction(Context ctx, int id, BaseTransation.Priority priority) {
        super(id, priority);
        s(ctx);
    }

}
