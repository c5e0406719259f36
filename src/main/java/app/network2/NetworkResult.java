/*
 * Pairs decoded data with the network response it came from; headers and status code are read from
 * the stored response on each call, so a non-null response is required for them.
 */
package app.network2;

import com.nearme.network.internal.NetworkResponse;

import java.util.Map;

public class NetworkResult<T> {

    private final T data;
    private final NetworkResponse response;

    public NetworkResult(NetworkResponse response, T data) {
        this.response = response;
        this.data = data;
    }

    public final Map<String, String> getHeaders() {
        return response.headers;
    }

    public T getData() {
        return data;
    }

    public int getStatusCode() {
        return response.getCode();
    }

}
