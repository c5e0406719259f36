/*
 * Has one method, which gets the new state: true when connected, false when disconnected.
 */
package monitor;

/**
 * Told when the download client's connection state changes.
 */
public interface ConnectionMonitor {
    void onConnectionChanged(boolean connected);
}
