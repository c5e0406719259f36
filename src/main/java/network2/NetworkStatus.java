/*
 * Exposes two boolean network-availability checks for callers to query.
 */
package network2;

public interface NetworkStatus {
  boolean isAvailable();

  boolean isNetworkAvailable();
}
