/*
 * Mutable record of one download address: the requested and reached URLs, the chosen IP and the
 * other resolved IPs, plus speed, network type, byte count, time, error and channel. The second
 * half exposes the same fields again under other names, so several getters and setters share one
 * field, and writing through one alias changes what the others return. Only failCount and
 * addressCounts are concurrent maps; the other fields are plain. toString, toLogString and
 * describe render the fields as text.
 */
package app.download5;

import app.channel.Channel;

import app.util.StringUtils;

import com.nearme.thor.core.api.connection.http.IHttpStack.NetworkType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlockStat {
    private final String originUrl;
    private final String realUrl;

    private String ip;
    private float speedInKb;
    private NetworkType networkType = NetworkType.NETWORK_DEFAULT;

    private List<String> backupIps; // 该地址对应的备选地址
    /**
     * The caller's list object itself, not a copy; null when none was given.
     */
    private final List<String> resolvedIps;
    private final Map<String, Integer> failCount;
    private boolean failed;
    private String cname;
    private String redirectCount;
    private String cdnName;
    private long dlLength;
    private long dlCostTime;

    private String error;
    private int startCount;
    private Channel channel;

    /**
     * backupIps gets every resolved IP except the first match of ip, e.g. resolved [a, b, c] with
     * ip b gives [a, c]. With null resolvedIps it stays empty. The constructor does not check that
     * ip is among the resolved IPs.
     */
    public BlockStat(String originUrl, String realUrl, String ip, List<String> resolvedIps) {
        this.originUrl = originUrl;
        this.realUrl = realUrl;
        this.ip = ip;
        this.backupIps = new ArrayList<String>();
        this.failCount = new ConcurrentHashMap<String, Integer>();
        if (resolvedIps != null) {
            this.backupIps.addAll(resolvedIps);
            this.backupIps.remove(ip);
        }
        this.resolvedIps = resolvedIps;
    }

    public void setError(String error){
        this.error = error;
    }

    public void setIp(String ip){
        this.ip=ip;
    }

    public void setNetworkType(NetworkType networkType) {
        // A null type is ignored, so the previous value, NETWORK_DEFAULT at first, stays.
        if (networkType == null) {
            return;
        } else {
            this.networkType = networkType;
        }
    }

    public void setRedirectCount(String redirectCount) {
        this.redirectCount = redirectCount;
    }

    public void setSpeedInKb(float speedInKb) {
        this.speedInKb=speedInKb;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    public List<String> getBackupIps() {
        return backupIps;
    }

    public String getCdnName() {
        return cdnName;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Returns the channel's type, which getApn and getChannelType also return; null without a
     * channel.
     */
    public String getChannelId() {
        if(channel!=null){
            return channel.getType();
        }
        return null;
    }

    /**
     * Returns the channel's csp, which getCsp and getChannelCsp also return; null without a
     * channel.
     */
    public String getChannelName(){
        if(channel!=null){
            return channel.getCsp();
        }
        return null;
    }

    public String getCname() {
        return cname;
    }

    public long getDlCostTime() {
        return dlCostTime;
    }

    public long getDlLength() {
        return dlLength;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns the live map, not a copy; getFailCountMap returns the same object.
     */
    public Map<String, Integer> getFailCount() {
        return failCount;
    }

    public String getIp() {
        return ip;
    }

    public String describe() {
        return "DownloadAdress{" +
                ", ip='" + ip + '\'' +
                ", speedInKb=" + speedInKb +
                ", networkType=" + networkType +
                ", backupIps=" + backupIps +
                ", resolvedIps=" + resolvedIps +
                "oringinUrl='" + originUrl + '\'' +
                ", realUrl='" + realUrl + '\'' +
                ", failCount=" + failCount +
                ", isFail=" + failed +
                ", cname='" + cname + '\'' +
                ", redirectCount='" + redirectCount + '\'' +
                ", cdnName='" + cdnName + '\'' +
                ", dlLength=" + dlLength +
                ", dlCostTime=" + dlCostTime +
                ", error='" + error + '\'' +
                ", startCount=" + startCount +
                ", channel=" + channel +
                '}';
    }

    public String toLogString() {
        return ip + "#"
                + speedInKb + "#"
                + networkType + "#"
                + cname + "#"
                + redirectCount + "#"
                + cdnName
                + (channel != null ? ("#" + channel.getCsp() + "#" + channel.getType()) : "null");
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public String getOriginUrl(){
        return originUrl;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public List<String> getResolvedIps() {
        return resolvedIps;
    }

    public float getSpeedInKb() {
        return speedInKb;
    }

    public int getStartCount() {
        return startCount;
    }

    /**
     * originUrl, realUrl and ip must all be non-empty according to StringUtils.isEmpty.
     */
    public boolean isValid(){
        return !StringUtils.isEmpty(originUrl) && !StringUtils.isEmpty(realUrl) && !StringUtils.isEmpty(ip);
    }

    @Override
    public String toString() {
        // Same layout as toLogString, with originUrl and realUrl inserted after the network type.
        return  ip + "#"
                + speedInKb + "#"
                + networkType + "#"
                + originUrl + "#"
                + realUrl + "#"
                + cname + "#"
                + redirectCount + "#"
                + cdnName
                + (channel != null ? ("#" + channel.getCsp() + "#" + channel.getType()) : "null");
    }

    /**
     * Replaces the list computed in the constructor; resolvedIps is not changed.
     */
    public void setBackupIps(List<String> backupIps) {
        this.backupIps = backupIps;
    }

    public void setCdnName(String cdnName) {
        this.cdnName = cdnName;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setDlCostTime(long dlCostTime) {
        this.dlCostTime = dlCostTime;
    }

    public void setDlLength(long dlLength) {
        this.dlLength = dlLength;
    }

    // ---- The same record seen as an address (url, host, ips), as the speed of one block, and as
    // the download statistics of one host: the engine reads it under each of those names. ----

    private String ipSource;
    private String state;
    private int recordCount;
    private String label;
    private String extra;
    private float averageSpeed;
    /**
     * Kept apart from failCount and written nowhere in this class; callers fill it through
     * getAddressCounts.
     */
    private final Map<String, Integer> addressCounts = new ConcurrentHashMap<>();

    /** The URL reached (after redirects), else the URL asked for. */
    public String getUrl() {
        // An empty realUrl is returned as is; only null falls back to originUrl.
        return realUrl != null ? realUrl : originUrl;
    }

    public String getCdnUrl() {
        return getUrl();
    }

    /**
     * Parses getUrl; any exception, including one from a null URL or bad syntax, gives null.
     */
    private java.net.URI uri() {
        try {
            return new java.net.URI(getUrl());
        } catch (Exception e) {
            return null;
        }
    }

    /** The URL asked for (the address as the download names it). */
    public String getHost() {
        return originUrl;
    }

    /** The URL asked for, as the address's domain (used to build the other blocks' addresses). */
    public String getDomain() {
        return originUrl;
    }

    public String getScheme() {
        java.net.URI u = uri();
        return u == null ? null : u.getScheme();
    }

    public List<String> getIps() {
        return resolvedIps;
    }

    public List<String> getIpList() {
        return resolvedIps;
    }

    /**
     * True when a resolved IP is to be connected to instead of the URL's host.
     */
    public boolean hasDirectAddress() {
        // Uses the same emptiness test as isValid, applied to ip alone.
        return !StringUtils.isEmpty(ip);
    }

    public String getAddress() {
        return ip;
    }

    public Map<String, Integer> getAddressCounts() {
        return addressCounts;
    }

    public String getAddressInfo() {
        return toLogString();
    }

    public float getSpeedInKB() {
        return speedInKb;
    }

    public float getSpeed() {
        return speedInKb;
    }

    public void setSpeed(float speed) {
        // Writes the same field as setSpeedInKb, so isSpeedMeasured becomes true once this gets a
        // positive value.
        this.speedInKb = speed;
    }

    public boolean isSpeedMeasured() {
        // Zero and negative speeds count as not measured.
        return speedInKb > 0;
    }

    /**
     * Returns the downloaded byte count as a float, not a fraction.
     */
    public float getProgress() {
        return dlLength;
    }

    public String getCsp() {
        return getChannelName();
    }

    public String getApn() {
        return getChannelId();
    }

    public String getChannelType() {
        return getChannelId();
    }

    public String getChannelCsp() {
        return getChannelName();
    }

    public String getCdnCname() {
        return cname;
    }

    public Map<String, Integer> getFailCountMap() {
        return failCount;
    }

    public void setIpSource(String ipSource) {
        this.ipSource = ipSource;
    }

    public String getIpSource() {
        return ipSource;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * dlCostTime is shared by getCostTime, getDownloadTime, getDlCostTime and their setters.
     */
    public long getCostTime() {
        return dlCostTime;
    }

    public void setCostTime(long costTime) {
        this.dlCostTime = costTime;
    }

    /**
     * dlLength backs getDownloadedBytes, getDownloadSize, getDlLength and getProgress, so
     * setDownloadSize and setDownloadedBytes overwrite each other.
     */
    public long getDownloadedBytes() {
        return dlLength;
    }

    public void setDownloadedBytes(long bytes) {
        this.dlLength = bytes;
    }

    public long getDownloadSize() {
        return dlLength;
    }

    public void setDownloadSize(long size) {
        this.dlLength = size;
    }

    public long getDownloadTime() {
        return dlCostTime;
    }

    public void setDownloadTime(long time) {
        this.dlCostTime = time;
    }

    /**
     * Writes the same field as setError.
     */
    public void setErrorMessage(String message) {
        this.error = message;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * averageSpeed is independent of speedInKb; setSpeed does not update it.
     */
    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }
}
