/*
 * Lets callers read the current NetInfo, never null, or register for changes.
 */
package netmonitor;

import androidx.annotation.NonNull;

/**
 * Source of network state for the network engine.
 */
public interface NetworkHandler {

    void registerNetStateCallback(NetStateCallback callback);

    @NonNull
    NetInfo getNetworkInfo();
}
