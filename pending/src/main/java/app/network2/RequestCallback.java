/*
 * Extends RequestFilter with start, response, error and finish callbacks; the response and error
 * callbacks also receive the call's NetMonitorListener and response object.
 */
package app.network2;

import app.network.monitor.NetMonitorListener;

import com.nearme.network.internal.Request;
import com.nearme.okhttp3.d_2;

public interface RequestCallback extends RequestFilter {

    void onStart(Request request);

    void onResponse(Request request, NetMonitorListener callListener, d_2 response);

    void onError(Request request, Exception exception, NetMonitorListener callListener, d_2 response);

    void onFinish(Request request);

}
