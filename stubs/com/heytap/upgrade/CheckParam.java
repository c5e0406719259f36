// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): what to check: the package, who asks, and the callback.
package com.heytap.upgrade;

import com.heytap.upgrade.interfaces.ICheckUpgradeCallback;

public class CheckParam {
    final String pkgName;
    final UpgradeId upgradeId;
    final ICheckUpgradeCallback callback;

    private CheckParam(String pkgName, UpgradeId upgradeId, ICheckUpgradeCallback callback) {
        this.pkgName = pkgName;
        this.upgradeId = upgradeId;
        this.callback = callback;
    }

    public static CheckParam create(String pkgName, UpgradeId upgradeId, ICheckUpgradeCallback callback) {
        return new CheckParam(pkgName, upgradeId, callback);
    }

    /** the caller's ids sent with the check */
    public static class UpgradeId {
        String openId;

        public UpgradeId setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public String getOpenId() {
            return openId;
        }
    }
}
