// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): SDK set-up (debug logging, server).
package com.heytap.upgrade;

import com.heytap.upgrade.enums.ServerType;

public class InitParam {
    boolean debug;
    ServerType serverType = ServerType.SERVER_NORMAL;

    public static InitParam create() {
        return new InitParam();
    }

    public InitParam setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public InitParam setServerType(ServerType serverType) {
        this.serverType = serverType;
        return this;
    }
}
