/*
 * A generic listener that gets the connectivity object a check ran on, together with that check's
 * result.
 */
package netcallback;

import com.nearme.network.connect.NetworkConnectivity;

/**
 * Receives the result of an asynchronous network check.
 */
public interface ResultCallback<T> {

    void onResult(NetworkConnectivity connectivity, T result);
}
