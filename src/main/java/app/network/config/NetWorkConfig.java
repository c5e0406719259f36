/*
 * Mutable holder of network client settings: timeouts, DNS choices, TLS and cleartext options,
 * logging flags and a host-to-AddressSorter map. Defaults live in the field declarations, and
 * values change through setters. equals and hashCode cover the same sixteen values: fifteen fields
 * plus the effective HTTP DNS URL. Two configs that differ only in uncovered fields such as
 * privacyAgreed, cloudId, traceIdType or hostMap therefore count as equal.
 */
package app.network.config;

import app.dns.AddressSorter;
import com.nearme.network.util.NetAppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NetWorkConfig {
    private boolean isNetStat = false;
    private boolean enableDualNetwork = false;
    private boolean dualNetMonitorCompensation;
    /**
     * Each of the three timeouts defaults to 30 * 1000 = 30000.
     */
    private long connectTimeout = 30 * 1000;
    private long writeTimeout = 30 * 1000;
    private long readTimeout = 30 * 1000;
    private boolean retryOnConnectionFailure = true;
    /**
     * Read once when the object is built, so a later change to the CDN flag leaves this field as
     * it was, unlike getHttpDnsUrl, which rereads the flag.
     */
    private boolean usePublicDns = NetAppUtil.isCdnFlagSet();
    private boolean customConscrypt = true;
    private boolean disableTls13 = false;
    /**
     * An integer mode that defaults to 0. toString prints it under the label
     * isCleartextTrafficPermitted.
     */
    private int cleartextTrafficMode = 0;
    private boolean enableDebugLog = false;
    private boolean enableHttpsCheck = true;
    private int serverEnvType = 0;
    private boolean needHttpdns = true;
    private String httpDnsUrl;
    private long cloudId;
    private boolean useDefaultHttpDns = true;
    private boolean privacyAgreed = false;
    private int traceIdType = 0;
    private boolean usesCustomSettings = false;
    /**
     * Each instance starts with its own empty map, and setHostMap replaces it by reference.
     */
    private Map<String, AddressSorter> hostMap = new HashMap<>();

    public void setNetStat(boolean isNetStat) {
        this.isNetStat = isNetStat;
    }

    public void setServerEnvType(int serverEnvType) {
        this.serverEnvType = serverEnvType;
    }

    public void setUsePublicDns(boolean usePublicDns) {
        this.usePublicDns = usePublicDns;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Returns the live map, so changes a caller makes to it affect this config directly.
     */
    public Map<String, AddressSorter> getHostMap() {
        return hostMap;
    }

    /**
     * An explicitly stored URL wins. Otherwise the endpoint is chosen on every call from the
     * current CDN flag, so the result can change over the object's lifetime.
     */
    public String getHttpDnsUrl() {
        if (httpDnsUrl != null) {
            return httpDnsUrl;
        }
        return NetAppUtil.isCdnFlagSet() ? "https://gslb-gl.gateway.example/gslb/d/v2" : "https://gslb-cn.gateway.example/gslb/d/v2";
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public int getServerEnvType() {
        return serverEnvType;
    }

    /**
     * Compares the effective URL from getHttpDnsUrl, not the raw field. A config with no stored
     * URL therefore equals one whose stored URL matches the current default.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetWorkConfig netWorkConfig = (NetWorkConfig) o;
        if (isNetStat != netWorkConfig.isNetStat) return false;
        if (enableDualNetwork != netWorkConfig.enableDualNetwork) return false;
        if (dualNetMonitorCompensation != netWorkConfig.dualNetMonitorCompensation) return false;
        if (connectTimeout != netWorkConfig.connectTimeout) return false;
        if (writeTimeout != netWorkConfig.writeTimeout) return false;
        if (readTimeout != netWorkConfig.readTimeout) return false;
        if (retryOnConnectionFailure != netWorkConfig.retryOnConnectionFailure) return false;
        if (usePublicDns != netWorkConfig.usePublicDns) return false;
        if (customConscrypt != netWorkConfig.customConscrypt) return false;
        if (disableTls13 != netWorkConfig.disableTls13) return false;
        if (cleartextTrafficMode != netWorkConfig.cleartextTrafficMode) return false;
        if (enableDebugLog != netWorkConfig.enableDebugLog) return false;
        if (enableHttpsCheck != netWorkConfig.enableHttpsCheck) return false;
        if (serverEnvType != netWorkConfig.serverEnvType) return false;
        if (needHttpdns != netWorkConfig.needHttpdns) return false;
        return Objects.equals(getHttpDnsUrl(), netWorkConfig.getHttpDnsUrl());
    }

    public int getTraceIdType() {
        return traceIdType;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public int getCleartextTrafficMode() {
        return cleartextTrafficMode;
    }

    public boolean getCustomConscrypt() {
        return this.customConscrypt;
    }

    public boolean isDisableTls13() {
        return disableTls13;
    }

    public boolean isUsesCustomSettings() {
        return usesCustomSettings;
    }

    public boolean isDualNetMonitorCompensation() {
        return dualNetMonitorCompensation;
    }

    public boolean isEnableDebugLog() {
        return enableDebugLog;
    }

    public boolean isEnableHttpsCheck() {
        return enableHttpsCheck;
    }

    public boolean isNeedHttpdns() {
        return needHttpdns;
    }

    public boolean isNetStat() {
        return isNetStat;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public boolean isUseDefaultHttpDns() {
        return useDefaultHttpDns;
    }

    public boolean isUsePublicDns() {
        return usePublicDns;
    }

    public void setCustomConscrypt(boolean usesCustomConsrcypt) {
        this.customConscrypt = usesCustomConsrcypt;
    }

    /**
     * Hashes the same values equals compares, so equal configs always get equal hash codes.
     */
    public int hashCode() {
        return Objects.hash(isNetStat, enableDualNetwork, dualNetMonitorCompensation, connectTimeout, writeTimeout, readTimeout, retryOnConnectionFailure, usePublicDns, customConscrypt, disableTls13, cleartextTrafficMode, enableDebugLog, enableHttpsCheck, serverEnvType, needHttpdns, getHttpDnsUrl());
    }

    /**
     * Leaves out usesCustomSettings and hostMap, and prints the effective DNS URL rather than the
     * raw field.
     */
    public String toString() {
        return "NetWorkConfig{" + "isNetStat=" + isNetStat + ", enableDualNetwork=" + enableDualNetwork + ", dualNetMonitorCompensation=" + this.dualNetMonitorCompensation + ", connectTimeout=" + connectTimeout + ", writeTimeout=" + writeTimeout + ", readTimeout=" + readTimeout + ", retryOnConnectionFailure=" + retryOnConnectionFailure + ", usePublicDns=" + usePublicDns + ", customConsrcypt=" + customConscrypt + ", disableTls13=" + disableTls13 + ", isCleartextTrafficPermitted=" + cleartextTrafficMode + ", enableDebugLog=" + enableDebugLog + ", enableHttpsCheck=" + enableHttpsCheck + ", serverEnvType=" + serverEnvType + ", needHttpdns=" + needHttpdns + ", httpDnsUrl='" + getHttpDnsUrl() + '\'' + ", cloudId=" + cloudId + ", useDefaultHttpDns=" + useDefaultHttpDns + ", privacyAgreed=" + privacyAgreed + ", traceIdType=" + traceIdType + '}';
    }

    public void setDisableTls13(boolean disableTls13) {
        this.disableTls13 = disableTls13;
    }

    /**
     * Stores the given map itself, so passing null makes getHostMap return null.
     */
    public void setHostMap(Map<String, AddressSorter> hostMap) {
        this.hostMap = hostMap;
    }

    public void setUsesCustomSettings(boolean usesCustomSettings) {
        this.usesCustomSettings = usesCustomSettings;
    }

    public void setEnableDebugLog(boolean enableDebugLog) {
        this.enableDebugLog = enableDebugLog;
    }

    public void setUseDefaultHttpDns(boolean useDefaultHttpDns) {
        this.useDefaultHttpDns = useDefaultHttpDns;
    }

    public void setEnableHttpsCheck(boolean enableHttpsCheck) {
        this.enableHttpsCheck = enableHttpsCheck;
    }

    public void setNeedHttpdns(boolean needHttpdns) {
        this.needHttpdns = needHttpdns;
    }
}
