package com.platform.usercenter.account.ams.apis.beans;

/**
 * Stand-in for the account SDK's token bean: the account id (ssoid) and its access token.
 */
public class AcAccountToken {
    private final String ssoid;
    private final String accessToken;

    public AcAccountToken(String ssoid, String accessToken) {
        this.ssoid = ssoid;
        this.accessToken = accessToken;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
