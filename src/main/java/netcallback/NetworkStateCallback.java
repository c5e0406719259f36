/*
 * Listener contract: the callback gets the connectivity object whose state changed and the new
 * state snapshot, which is never null.
 */
package netcallback;

import androidx.annotation.NonNull;

import com.nearme.network.connect.NetworkConnectivity;

import netinfo.NetworkStateSource;

/**
 * Told when the cached network state of a {@link NetworkConnectivity} changes.
 */
public interface NetworkStateCallback {

    void onNetworkStateChanged(NetworkConnectivity connectivity, @NonNull NetworkStateSource networkState);
}
