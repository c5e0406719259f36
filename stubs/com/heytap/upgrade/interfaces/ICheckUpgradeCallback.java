// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): the check's callbacks (on the main thread).
package com.heytap.upgrade.interfaces;

import com.heytap.upgrade.exception.UpgradeException;
import com.heytap.upgrade.model.UpgradeInfo;

public interface ICheckUpgradeCallback {
    void onStartCheck();

    void onResult(UpgradeInfo upgradeInfo);

    void onCheckError(UpgradeException upgradeException);
}
