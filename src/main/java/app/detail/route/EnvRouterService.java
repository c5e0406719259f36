/*
 * Registered through @RouterService as the EnvironmentConfig implementation. Release means
 * EnvConfig reports production, and test means it reports a debug APK.
 */
package app.detail.route;

import com.heytap.cdo.component.annotation.RouterService;

import app.common.util.EnvironmentConfig;

import app.appeal.EnvConfig;

@RouterService(interfaces = EnvironmentConfig.class)
public class EnvRouterService implements EnvironmentConfig {


    @Override
    public boolean isReleaseEnv() {
        return EnvConfig.isProduction();
    }

    public boolean isTestEnv() {
        return EnvConfig.isDebugApk();
    }
}
