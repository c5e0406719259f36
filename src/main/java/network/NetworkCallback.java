/*
 * Receives the outcome of a network request as the request, its response and an error object.
 */
package network;

import com.nearme.network.internal.NetWorkError;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;

public interface NetworkCallback {

    void onComplete(Request request, NetworkResponse response, NetWorkError error);
}
