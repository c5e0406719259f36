// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): what to download: the update a check returned, and the listener.
package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

public class DownloadParam {
    final String pkgName;
    final UpgradeInfo upgradeInfo;
    final IUpgradeDownloadListener listener;

    private DownloadParam(String pkgName, UpgradeInfo upgradeInfo, IUpgradeDownloadListener listener) {
        this.pkgName = pkgName;
        this.upgradeInfo = upgradeInfo;
        this.listener = listener;
    }

    public static DownloadParam create(String pkgName, UpgradeInfo upgradeInfo, IUpgradeDownloadListener listener) {
        return new DownloadParam(pkgName, upgradeInfo, listener);
    }
}
