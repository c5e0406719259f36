/*
 * Describes a self-update offer: a frequency in interval days and a number of times, a jump link,
 * an icon URL, a version, a package size, update notes and an updatable flag, tagged 1 to 8. It
 * reaches callers through InstallerInfoDto's selfUpdateInfoDto field. Values are only stored and
 * returned; nothing here applies the frequency or checks the flag.
 */
package com.heytap.cdo.card.domain.dto.installer;

import io.protostuff.Tag;

public class SelfUpdateInfoDto {
    /** 自更新间隔天数 */
    @Tag(1)
    private int selfUpdateFrequencyDays;
    /** 自更新次数 */
    @Tag(2)
    private int selfUpdateFrequencyTimes;
    /** 自更新跳转链接 */
    @Tag(3)
    private String selfUpdateActionLink;
    /** ICON链接 */
    @Tag(4)
    private String iconUrl;
    /** 版本信息 */
    @Tag(5)
    private String version;
    /** 包大小 */
    @Tag(6)
    private String pkgSize;
    /** 更新说明 */
    @Tag(7)
    private String updateDesc;
    /** 是否可以更新 */
    @Tag(8)
    private boolean updatable;

    /**
     * No-argument constructor; the ints start at 0, the strings at null and updatable at false.
     */
    public SelfUpdateInfoDto() {
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getPkgSize() {
        return this.pkgSize;
    }

    public String getSelfUpdateActionLink() {
        return this.selfUpdateActionLink;
    }

    public int getSelfUpdateFrequencyDays() {
        return this.selfUpdateFrequencyDays;
    }

    public int getSelfUpdateFrequencyTimes() {
        return this.selfUpdateFrequencyTimes;
    }

    public String getUpdateDesc() {
        return this.updateDesc;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * Returns the stored flag and does not check the version or the link.
     */
    public boolean isUpdatable() {
        return this.updatable;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPkgSize(String pkgSize) {
        this.pkgSize = pkgSize;
    }

    public void setSelfUpdateActionLink(String selfUpdateActionLink) {
        this.selfUpdateActionLink = selfUpdateActionLink;
    }

    public void setSelfUpdateFrequencyDays(int selfUpdateFrequencyDays) {
        this.selfUpdateFrequencyDays = selfUpdateFrequencyDays;
    }

    public void setSelfUpdateFrequencyTimes(int selfUpdateFrequencyTimes) {
        this.selfUpdateFrequencyTimes = selfUpdateFrequencyTimes;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints all eight fields, quoting the strings.
     */
    public String toString() {
        return "SelfUpdateInfoDto{selfUpdateFrequencyDays=" + this.selfUpdateFrequencyDays + ", selfUpdateFrequencyTimes=" + this.selfUpdateFrequencyTimes + ", selfUpdateActionLink='" + this.selfUpdateActionLink + '\'' + ", iconUrl='" + this.iconUrl + '\'' + ", version='" + this.version + '\'' + ", pkgSize='" + this.pkgSize + '\'' + ", updateDesc='" + this.updateDesc + '\'' + ", updatable=" + this.updatable + '}';
    }
}
