/*
 * Holds the network settings in use, starting from a default NetWorkConfig that setNetConfig
 * replaces whole and logs.
 */
package app.network.config;

import com.nearme.network.util.LogUtility;

public class NetConfigHolder {
    /**
     * Declared volatile so a config set on one thread is visible to readers on other threads.
     */
    private volatile NetWorkConfig netConfig;

    public NetConfigHolder() {
        initNetConfig();
    }

    private void initNetConfig() {
        netConfig = new NetWorkConfig();
    }

    public synchronized NetWorkConfig getNetConfig() {
        return netConfig;
    }

    public void setNetConfig(NetWorkConfig config) {
        this.netConfig = config;
        LogUtility.debug("network", "setNetConfig " + config);
    }
}
