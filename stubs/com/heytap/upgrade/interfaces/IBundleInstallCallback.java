// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): the install's callbacks.
package com.heytap.upgrade.interfaces;

import android.content.Intent;

import com.heytap.upgrade.exception.UpgradeException;

public interface IBundleInstallCallback {
    /** the install needs the user: the intent opens the system installer */
    void onPendingUserAction(Intent intent);

    void onInstallFailed(UpgradeException e);

    void onInstallSuccess();
}
