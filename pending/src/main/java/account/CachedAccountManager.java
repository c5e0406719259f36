/*
 * Caches the account entity fetched over IPC from the user center for up to 180000 ms and answers
 * login checks from it. isLogin and ipcEntity both go through fetchIpcEntity, which serves the
 * cached entity while it is fresh. Otherwise it clears the cache and asks a new agent from
 * createAgent. The agent is chosen by the user-center version code and account package type. The
 * version code is read lazily and reset by clearCache, so each remote fetch re-reads it before
 * picking an agent.
 */
package account;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.heytap.usercenter.accountsdk.agent.AccountAgentAdapter;
import com.heytap.usercenter.accountsdk.agent.AccountAgentBefore300;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV300;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV320;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV331;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV420;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV574;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV70300Adapter;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV80100;
import com.heytap.usercenter.accountsdk.agent.AccountAgentV81400Adapter;
import com.heytap.usercenter.accountsdk.helper.AccountHelper;
import com.heytap.usercenter.accountsdk.model.IpcAccountEntity;

import org.jetbrains.annotations.NotNull;

import global.AppContext;

/**
 * 描述:
 * 缓存通过IPC获取的账号信息，
 * 首次获取或者缓存超过180秒时重新从远端获取
 */
public class CachedAccountManager implements AccountCache {
    /**
     * Zero means not read yet; while it is zero, fetchIpcEntity treats it as below 300 and always
     * fetches remotely.
     */
    private int versionCode;
    private volatile IpcAccountEntity cachedEntity;
    /**
     * -1 marks that nothing has been cached since the last clear.
     */
    private volatile long cacheTime = -1L; // 缓存写入时间
    // 缓存有效期（毫秒）
    private static final long CACHE_TIME = 180000L;
    private static CachedAccountManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AccountCache getInstance() {
        if (instance == null) {
            instance = new CachedAccountManager();
        }

        return instance;
    }

    /**
     * Also resets versionCode, so the next isLogin or createAgent call queries the version again.
     */
    @Override
    public void clearCache() {
        versionCode = 0;
        cacheTime = -1L;
        cachedEntity = null;
        Log.i("userCenterIpc", "clean cache success");
    }

    @Override
    public IpcAccountEntity ipcEntity(@NonNull String appName) {
        return fetchIpcEntity(appName);
    }

    /**
     * Below version 300, the legacy agent is asked directly and the cache is bypassed. Otherwise
     * the user counts as logged in only when the entity has both a non-empty accountName and a
     * non-empty authToken.
     */
    @Override
    public boolean isLogin(@NonNull @NotNull String appName) {
        if (versionCode == 0) {
            versionCode = AccountHelper.getUserCenterVersionCode(AppContext.context);
        }

        boolean isLogin;
        if (versionCode < 300) {
            isLogin = (new AccountAgentBefore300()).isLogin(appName);
        } else {
            IpcAccountEntity ipcEntity = this.fetchIpcEntity(appName);
            isLogin = ipcEntity != null
                    && !TextUtils.isEmpty(ipcEntity.accountName)
                    && !TextUtils.isEmpty(ipcEntity.authToken);
        }

        return isLogin;
    }

    /**
     * A cache hit needs version 300 or above, a non-null entity and an age of at most 180000 ms.
     * For example, an entry written at t=1000 is served at t=181000 but refetched at t=181001.
     */
    private IpcAccountEntity fetchIpcEntity(@NonNull String appName) {
        IpcAccountEntity tmpEntity;
        boolean createNew = versionCode < 300;
        if (!createNew && this.cachedEntity != null
                && this.cacheTime != -1L && System.currentTimeMillis() - this.cacheTime <= CACHE_TIME) {
            // 已有缓存且未过期
            Log.i("userCenterIpc", "ipc data cache");
            tmpEntity = this.cachedEntity;
        } else {
            Log.i("userCenterIpc", "get ipc remote data");
            // Clearing first means a failed fetch leaves no stale entry behind, and versionCode is
            // reset so createAgent re-reads it.
            this.clearCache();
            tmpEntity = createAgent().ipcEntity(appName);
            // A null result is not cached, so the next call tries the remote side again.
            if (tmpEntity != null) {
                this.cacheTime = System.currentTimeMillis();
                this.cachedEntity = tmpEntity;
            }
        }

        return tmpEntity;
    }

    /**
     * Builds a new agent on every call. Thresholds are checked from highest to lowest, so version
     * 80200 gets AccountAgentV80100 and version 299 gets AccountAgentBefore300.
     */
    private AccountCache createAgent() {
        AccountCache accountAgent;
        if (versionCode == 0) {
            versionCode = AccountHelper.getUserCenterVersionCode(AppContext.context);
        }

        // New or OPS account packages use AccountAgentAdapter whatever the version.
        if (!AccountHelper.isNewAccountPackage(AppContext.context)
                && !AccountHelper.isOPSAccountPackage(AppContext.context)) {
            Log.i("userCenterIpc", "uc version is " + versionCode);
            if (versionCode >= 81400) {
                accountAgent = new AccountAgentV81400Adapter();
            } else if (versionCode >= 80100) {
                accountAgent = new AccountAgentV80100();
            } else if (versionCode >= 70300) {
                accountAgent = new AccountAgentV70300Adapter();
            } else if (versionCode >= 574) {
                accountAgent = new AccountAgentV574();
            } else if (versionCode >= 420) {
                accountAgent = new AccountAgentV420();
            } else if (versionCode >= 331) {
                accountAgent = new AccountAgentV331();
            } else if (versionCode >= 320) {
                accountAgent = new AccountAgentV320();
            } else if (versionCode >= 300) {
                accountAgent = new AccountAgentV300();
            } else {
                accountAgent = new AccountAgentBefore300();
            }
        } else {
            accountAgent = new AccountAgentAdapter();
        }

        return accountAgent;
    }
}
