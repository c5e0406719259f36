// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): the update server's answer to a check.
// upgradeFlag: 1 = no newer version, 2 = a newer version (optional), 3 = a newer version (forced).
package com.heytap.upgrade.model;

public class UpgradeInfo {
    public int upgradeFlag;
    public int versionCode;
    public String versionName;
    public String upgradeComment;
    public String downUrl;
    public String md5;
    public long apkFileSize;

    @Override
    public String toString() {
        return "UpgradeInfo{upgradeFlag=" + upgradeFlag + ", versionCode=" + versionCode
                + ", versionName=" + versionName + ", downUrl=" + downUrl + ", md5=" + md5
                + ", apkFileSize=" + apkFileSize + "}";
    }
}
