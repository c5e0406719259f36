/*
 * Passes a request along an ordered list of d_2 interceptors, one index at a time. Each call to c
 * gives the interceptor at the current index a new chain one position further on, with the same
 * request, callback and sync flag.
 */
package app.detail.lifecycle;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.d_2;

import java.util.ArrayList;
import java.util.List;

class RouteInterceptorChain implements d_2.a_2 {


    /**
     * Holds its own copy of the list, so changes to the caller's list after construction do not
     * affect this chain.
     */
    private final List<d_2> interceptors = new ArrayList<>();

    private final Request request;

    private final Call.Callback callback;

    private final int index;

    private final boolean sync;

    RouteInterceptorChain(List<d_2> interceptors, int index,
                          Request request, Call.Callback callback, boolean sync) {
        this.interceptors.addAll(interceptors);
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.sync = sync;
    }

    @Override
    public Request a() {
        return request;
    }

    @Override
    public Call.Callback b() {
        return callback;
    }

    @Override
    public void c() {
        if (index < interceptors.size()) {
            // The next chain is built before the call, so the interceptor receives a chain already
            // past itself. With two interceptors, index 0 passes a chain at 1, and the chain at 2
            // takes the else branch.
            RouteInterceptorChain next = copyWithIndex(index + 1);
            d_2 interceptor = interceptors.get(index);
            interceptor.a(next);
        } else {
            String result = request.getComponentName() + "#" + request.getActionName() + " cannot be proceeded";
            callback.onReceive(Response.c(result));
        }
    }

    @Override
    public boolean d() {
        return sync;
    }


    private RouteInterceptorChain copyWithIndex(int index) {
        return new RouteInterceptorChain(interceptors, index, request, callback, sync);
    }
}
