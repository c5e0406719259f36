/*
 * Shared contract for the caching manager and the version-specific agents its createAgent returns.
 */
package account;

import androidx.annotation.NonNull;

import com.heytap.usercenter.accountsdk.model.IpcAccountEntity;

public interface AccountCache {
    void clearCache();
    IpcAccountEntity ipcEntity(@NonNull String appName);
    boolean isLogin(@NonNull String appName);
}
