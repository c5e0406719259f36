// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): what to install: the downloaded update, and the callback.
package com.heytap.upgrade;

import com.heytap.upgrade.interfaces.IBundleInstallCallback;
import com.heytap.upgrade.model.UpgradeInfo;

public class InstallParam {
    final String pkgName;
    final UpgradeInfo upgradeInfo;
    final IBundleInstallCallback callback;

    private InstallParam(String pkgName, UpgradeInfo upgradeInfo, IBundleInstallCallback callback) {
        this.pkgName = pkgName;
        this.upgradeInfo = upgradeInfo;
        this.callback = callback;
    }

    public static InstallParam create(String pkgName, UpgradeInfo upgradeInfo, IBundleInstallCallback callback) {
        return new InstallParam(pkgName, upgradeInfo, callback);
    }
}
