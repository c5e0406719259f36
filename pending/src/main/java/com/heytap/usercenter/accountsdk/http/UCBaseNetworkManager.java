/*
 * Lazily builds one JumpTargetBase network module from the URL a subclass returns and keeps it for
 * reuse. Default parameters are turned off, and the URL is read only when the module is first
 * built.
 */
package com.heytap.usercenter.accountsdk.http;

import androidx.annotation.Keep;

import network.JumpTargetBase;

@Keep
public abstract class UCBaseNetworkManager {
    private JumpTargetBase mNetworkModule;

    private JumpTargetBase.Builder getNetworkBuilder(String url, boolean needDefaultParameters) {
        JumpTargetBase.Builder builder = new JumpTargetBase.Builder(url).setNeedDefaultParameters(needDefaultParameters);
        return builder;
    }

    public JumpTargetBase getNetworkModule() {
        if (mNetworkModule == null) {
            // getUrlByEnvironment is called only on this first build, so a later change of
            // environment does not reach the cached module.
            mNetworkModule = getNetworkBuilder(getUrlByEnvironment(), false).build();
        }
        return mNetworkModule;
    }

    /**
     * 根据不同的线上环境，获取相应的URL
     */
    public abstract String getUrlByEnvironment();
}
