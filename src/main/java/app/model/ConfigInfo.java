/*
 * Read-only accessors for a secure flag, token, timeout and enabled flag.
 */
package app.model;

public interface ConfigInfo {
    boolean isSecure();

    String getToken();

    long getTimeout();
    
    boolean isEnabled();
}
