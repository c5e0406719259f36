/*
 * Mutable record of one connection's result, filled through setters and read back through getters
 * or logged with toString. Two pairs of accessors share one field each: getRetryCount and
 * setRetryCount read and write successCount, and getErrorCounts returns the same failCount map as
 * getFailCount, so a write through either name shows through the other. failCount counts failures
 * per error code and is handed out directly, so callers update it in place.
 */
package com.nearme.thor.core.api.connection;

import com.nearme.thor.core.api.connection.http.IHttpStack;

import java.util.HashMap;
import java.util.Map;

/**
 * What connecting to one host cost: the address used and its kind, time spent, redirects, and the
 * attempts that went through (successCount) or failed by error code (failCount).
 */
public class DownloadConnectInfo {

    public enum IpType {
        CDN,
        SELF,
        NO
    }

    private String ip;
    /**
     * Stays NO until an address kind is set.
     */
    private IpType ipType = IpType.NO;
    private long costTime;
    private int successCount;
    private int redirectCount;
    private String errorCode;
    private IHttpStack.NetworkType networkType;
    /**
     * Created empty and never replaced, because no setter exists for it.
     */
    private Map<String, Integer> failCount = new HashMap<>();

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public IpType getIpType() {
        return ipType;
    }

    public void setIpType(IpType ipType) {
        this.ipType = ipType;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    /** Attempts counted without an error code. */
    public int getRetryCount() {
        return successCount;
    }

    public void setRetryCount(int retryCount) {
        this.successCount = retryCount;
    }

    public int getRedirectCount() {
        return redirectCount;
    }

    public void setRedirectCount(int redirectCount) {
        this.redirectCount = redirectCount;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public IHttpStack.NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(IHttpStack.NetworkType networkType) {
        this.networkType = networkType;
    }

    public Map<String, Integer> getFailCount() {
        return failCount;
    }

    /** The same map as getFailCount: failures by error code. */
    public Map<String, Integer> getErrorCounts() {
        return failCount;
    }

    @Override
    public String toString() {
        // redirectCount, errorCode and networkType are left out of the log text.
        return "DownloadConnectInfo{" + ip + "#" + ipType + "#" + costTime + "#" + successCount + "#" + failCount + "}";
    }
}
