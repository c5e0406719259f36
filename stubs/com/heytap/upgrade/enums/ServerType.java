// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): which update server the SDK asks.
package com.heytap.upgrade.enums;

public enum ServerType {
    SERVER_NORMAL,
    SERVER_TEST
}
