/*
 * Listener that gets the handler which saw the change and the new NetInfo, never null.
 */
package netmonitor;

import androidx.annotation.NonNull;

/**
 * Told by a {@link NetworkHandler} when the network changes.
 */
public interface NetStateCallback {

    void onNetworkStateChanged(NetworkHandler handler, @NonNull NetInfo netInfo);
}
