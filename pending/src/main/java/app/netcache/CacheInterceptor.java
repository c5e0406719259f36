/*
 * Combines two request listeners into one: start and failure callbacks go first to the
 * CacheStrategy2, only when its own accept returns true, and then always to the primary listener.
 * Whether a request is accepted is decided by the primary listener alone.
 */
package app.netcache;

import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;

import app.httpdns.CacheStrategy2;

import app.network2.RequestListener;

public class CacheInterceptor implements RequestListener {

    private RequestListener cacheStrategy;
    private CacheStrategy2 cacheStrategy2;

    public CacheInterceptor(RequestListener listener, CacheStrategy2 listener2){
        cacheStrategy = listener;
        cacheStrategy2 = listener2;
    }

    @Override
    public void onStart(Request request) {
        if(cacheStrategy2.accept(request)){
            cacheStrategy2.onStart(request);
        }
        cacheStrategy.onStart(request);
    }

    @Override
    public boolean accept(Request request) {
        // The secondary strategy's accept plays no part here; it only gates that strategy's own
        // callbacks.
        return cacheStrategy.accept(request);
    }

    @Override
    public void onFailure(Request request, NetworkResponse response, Exception exception) {
        if(cacheStrategy2.accept(request)){
            cacheStrategy2.onFailure(request, response, exception);
        }
        cacheStrategy.onFailure(request, response, exception);
    }
}
