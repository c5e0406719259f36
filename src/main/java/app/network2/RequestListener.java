/*
 * Adds start and failure callbacks to RequestFilter; a failure reports both the NetworkResponse
 * and the exception.
 */
package app.network2;

import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;

/**
 * 请求事件监听接口.
 */
public interface RequestListener extends RequestFilter {

    void onStart(Request request);

    void onFailure(Request request, NetworkResponse response, Exception error);

}
