/*
 * Tracks whether the user has an account session, judged by whether an account token request
 * succeeds, and reads the user's ssoid from the same token. init configures AcAccountManager with
 * the app id that getAccountClient later passes to getClient. Refresh work runs on
 * BackgroundExecutor. reLoginAsync reports the outcome to GuideStatReporter, while
 * refreshLoginAsync hands it back through a weakly held callback on the UI thread.
 */
package com.oplus.appdetail.model.guide.repository.identity;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.common.util.AppLog;
import app.stat.GuideStatReporter;
import app.stat.page.PageStatManager;

import com.nearme.common.util.AppUtil;
import com.platform.usercenter.account.ams.AcAccountConfig;
import com.platform.usercenter.account.ams.AcAccountManager;
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;

import java.lang.ref.WeakReference;

import account.AccountClient;

import executor.BackgroundExecutor;

public class LoginManager {

    private boolean loggedIn;

    /**
     * A null client or a null response counts as logged out; otherwise the response's success flag
     * decides. It makes the same token call that getSsoId documents as synchronous, which is why
     * the callers here run it on BackgroundExecutor.
     */
    private static boolean isLoggedIn() {
        AccountClient client = getAccountClient();
        if (client == null) {
            return false;
        }
        AcApiResponse<AcAccountToken> tokenAc = client.getAccountToken();
        if (tokenAc == null) {
            return false;
        }
        return tokenAc.isSuccess();
    }

    /**
     * 同步获取ssoId，禁止在主线程调用
     *
     * @return ssoId
     */
    @WorkerThread
    public static String getSsoId() {
        // Gives an empty string when there is no client, no response or no token data.
        AccountClient client = getAccountClient();
        if (client == null) {
            return "";
        }
        AcApiResponse<AcAccountToken> tokenAc = client.getAccountToken();
        if (tokenAc == null) {
            return "";
        }
        AcAccountToken token = tokenAc.getData();
        return token != null ? token.getSsoid() : "";
    }

    public static AccountClient getAccountClient() {
        return AcAccountManager.getClient("YOUR_APP_ID");
    }

    public interface LoginCallback {
        void onResult();
    }

    public static class LoginManagerHolder {
        private static final LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return LoginManagerHolder.instance;
    }


    private LoginManager() {
    }

    /**
     * Tag of the page's stat map that this login's events belong to.
     */
    private String statTag;

    public void setStatTag(String tag) {
        statTag = tag;
    }

    public void reLoginAsync(String pkg) {
        BackgroundExecutor.execute(() -> reLogin(pkg));
    }

    private void reLogin(String pkg) {
        loggedIn = isLoggedIn();
        AppLog.debug("AccountManager", "reLogin run: isLogin=" + loggedIn);
        // Sends "1" for logged in and "0" otherwise, tagged with the current page id and the given
        // package.
        GuideStatReporter.reportReloginResult(PageStatManager.getInstance().getPageId(AppUtil.getAppContext()) , pkg
                , loggedIn ? "1" : "0");
    }

    /**
     * Rechecks the reference on the UI thread, because the callback may be collected after it was
     * posted.
     */
    private static void invokeCallback(WeakReference<LoginCallback> callbackRef) {
        if (callbackRef.get() != null) {
            callbackRef.get().onResult();
        }
    }

    /**
     * Stores the flag on the singleton from the background thread. The callback is posted to the
     * UI thread only if its referent is still alive at this point.
     */
    private static void refreshLoginState(WeakReference<LoginCallback> callbackRef) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.loggedIn = isLoggedIn();
        if (callbackRef != null && callbackRef.get() != null) {
            BackgroundExecutor.runOnUiThread(() -> {
                invokeCallback(callbackRef);
            });
        }
    }

    public static void refreshLogin() {
        // Refreshes with no callback, so only the stored flag changes.
        refreshLoginAsync(null);
    }

    public static void refreshLoginAsync(WeakReference<LoginCallback> callbackRef) {
        BackgroundExecutor.execute(() -> {
            refreshLoginState(callbackRef);
        });
    }

    public void init(Context context) {
        AcAccountManager.init(
                context,
                new AcAccountConfig.Builder()
                        .setAppId("YOUR_APP_ID")
                        .setAppKey("YOUR_APP_KEY")
                        .create()
        );
    }
}
