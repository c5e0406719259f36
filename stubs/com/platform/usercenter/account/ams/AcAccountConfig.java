package com.platform.usercenter.account.ams;

/**
 * Stand-in for the account SDK's init config: the app id and key the SDK is registered with.
 */
public class AcAccountConfig {
    private final String appId;
    private final String appKey;

    private AcAccountConfig(Builder builder) {
        this.appId = builder.appId;
        this.appKey = builder.appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public static class Builder {
        private String appId;
        private String appKey;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public AcAccountConfig create() {
            return new AcAccountConfig(this);
        }
    }
}
