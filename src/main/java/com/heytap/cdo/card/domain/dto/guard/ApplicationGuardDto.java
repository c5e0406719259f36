/*
 * Card data for an application guard screen: a title, a banner list, an unknown-app status version
 * and count, switches for security scanning, security guidance and garbage cleaning, and a
 * garbage-cleaning threshold. The fields sit under protostuff tags 101 to 108. The switches
 * default to false and the numbers to 0 until set. Getters and setters pass values straight
 * through, with no range check on the threshold or the count.
 */
package com.heytap.cdo.card.domain.dto.guard;

import com.heytap.cdo.card.domain.dto.BannerDto;
import com.heytap.cdo.card.domain.dto.CardDto;

import io.protostuff.Tag;

import java.util.List;

public class ApplicationGuardDto extends CardDto {
    @Tag(101)
    private String title;
    /**
     * The list reference is stored and returned as is, so a caller changing it after setBanners
     * changes this card too.
     */
    @Tag(102)
    private List<BannerDto> banners;
    /**
     * 未知应用状态版本
     */
    @Tag(103)
    private int unknownAppStatusVersion;
    /**
     * 未知应用状态数量
     */
    @Tag(104)
    private int unknownAppStatusCount;

    /**
     * 安全扫描开关
     */
    @Tag(105)
    private boolean securityScanningSwitch;
    /**
     * 安全指引开关
     */
    @Tag(106)
    private boolean securityGuardSwitch;
    /**
     * 垃圾清理开关
     */
    @Tag(107)
    private boolean isGarbageCleanSwitch;

    /**
     * 垃圾清理阈值
     */
    @Tag(108)
    private int garbageThreshold;

    /**
     * No-argument constructor; every switch starts off and every count at 0.
     */
    public ApplicationGuardDto() {
    }

    public List<BannerDto> getBanners() {
        return this.banners;
    }

    public int getGarbageThreshold() {
        return this.garbageThreshold;
    }

    public String getTitle() {
        return this.title;
    }

    public int getUnknownAppStatusCount() {
        return this.unknownAppStatusCount;
    }

    public int getUnknownAppStatusVersion() {
        return this.unknownAppStatusVersion;
    }

    /**
     * Returns false when never set, the same as an explicit off.
     */
    public boolean isGarbageCleanSwitch() {
        return this.isGarbageCleanSwitch;
    }

    public boolean isSecurityGuardSwitch() {
        return this.securityGuardSwitch;
    }

    public boolean isSecurityScanningSwitch() {
        return this.securityScanningSwitch;
    }

    public void setBanners(List<BannerDto> banners) {
        this.banners = banners;
    }

    public void setGarbageCleanSwitch(boolean garbageCleanSwitch) {
        this.isGarbageCleanSwitch = garbageCleanSwitch;
    }

    /**
     * Any int is stored, including negative values.
     */
    public void setGarbageThreshold(int garbageThreshold) {
        this.garbageThreshold = garbageThreshold;
    }

    public void setSecurityGuardSwitch(boolean securityGuardSwitch) {
        this.securityGuardSwitch = securityGuardSwitch;
    }

    public void setSecurityScanningSwitch(boolean securityScanningSwitch) {
        this.securityScanningSwitch = securityScanningSwitch;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnknownAppStatusCount(int unknownAppStatusCount) {
        this.unknownAppStatusCount = unknownAppStatusCount;
    }

    public void setUnknownAppStatusVersion(int unknownAppStatusVersion) {
        this.unknownAppStatusVersion = unknownAppStatusVersion;
    }

    /**
     * Prints the eight own fields only; banners are shown through the list's own toString.
     */
    public String toString() {
        return "ApplicationGuardDto{title='" + this.title + '\'' + ", banners=" + this.banners + ", unknownAppStatusVersion=" + this.unknownAppStatusVersion + ", unknownAppStatusCount=" + this.unknownAppStatusCount + ", securityScanningSwitch=" + this.securityScanningSwitch + ", securityGuardSwitch=" + this.securityGuardSwitch + ", isGarbageCleanSwitch=" + this.isGarbageCleanSwitch + ", garbageThreshold=" + this.garbageThreshold + '}';
    }
}
