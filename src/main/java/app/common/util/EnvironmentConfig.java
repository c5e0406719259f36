/*
 * Reports whether the app runs against the release environment.
 */
package app.common.util;

public interface EnvironmentConfig {

    boolean isReleaseEnv();
}
