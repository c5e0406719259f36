package com.platform.usercenter.account.ams;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import account.AccountClient;

/**
 * Stand-in for the maker's account SDK (sign-in service on the phone). There is no account
 * service here: the SDK keeps the apps registered through init, and a client reports the account
 * signed in on this device, which is none unless one is signed in through signIn.
 */
public final class AcAccountManager {
    private static final Map<String, AcAccountConfig> CONFIGS = new ConcurrentHashMap<>();
    private static volatile AcAccountToken signedIn;

    private AcAccountManager() {
    }

    public static void init(Context context, AcAccountConfig config) {
        if (config != null && config.getAppId() != null) {
            CONFIGS.put(config.getAppId(), config);
        }
    }

    /**
     * Client for an app id registered through init; null for an unknown app id.
     */
    public static AccountClient getClient(String appId) {
        if (appId == null || !CONFIGS.containsKey(appId)) {
            return null;
        }
        return () -> {
            AcAccountToken token = signedIn;
            return token != null
                    ? new AcApiResponse<>(AcApiResponse.CODE_SUCCESS, "success", token)
                    : new AcApiResponse<>(3001, "no account signed in", null);
        };
    }

    /**
     * The account service's sign-in (or sign-out with null) on this device.
     */
    public static void signIn(AcAccountToken token) {
        signedIn = token;
    }
}
