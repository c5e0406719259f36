// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): the download's callbacks (on the main thread).
package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;

public interface IUpgradeDownloadListener {
    void onStartDownload();

    void onUpdateDownloadProgress(int progress, long speedInBytesPerMS);

    void onPauseDownload();

    void onDownloadSuccess(File file);

    void onDownloadFail(int reason);

    void onUpgradeCancel(UpgradeInfo upgradeInfo);
}
