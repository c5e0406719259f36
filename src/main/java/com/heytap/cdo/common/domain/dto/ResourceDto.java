/*
 * One recommended app as a protostuff message. It holds identity (appId, pkgName), display data
 * (name, icons, description, grade, downloads, size, category), ad data and report stats. Tags 1
 * to 20 are the wire numbers and stat sits apart at 99, so a new field needs a tag not already
 * used here. Fields absent from a reply stay at Java defaults: null for objects and 0 for numbers.
 */
package com.heytap.cdo.common.domain.dto;

import com.heytap.cdo.common.domain.dto.ad.TransAdInfoDto;

import java.util.Map;

import io.protostuff.Tag;

/**
 * One app resource the server recommends (an item of a card): the app, its ad data and the stat
 * fields to report with it. Protostuff message: tag numbers are wire numbers.
 */
public class ResourceDto {
    /**
     * A primitive long, so a missing id reads as 0 rather than null.
     */
    @Tag(1)
    private long appId;
    @Tag(2)
    private String pkgName;
    @Tag(3)
    private String gifIconUrl;
    @Tag(4)
    private int iconStyle;
    /**
     * adId, adPos and adContent mirror the same-named fields of AdInfoDto and sit directly on the
     * resource.
     */
    @Tag(5)
    private int adId;
    @Tag(6)
    private String adPos;
    @Tag(7)
    private String adContent;
    @Tag(8)
    private String srcKey;
    @Tag(9)
    private String token;
    /**
     * Kept as a raw JSON string; nothing in this class parses it.
     */
    @Tag(10)
    private String extAttributionJson;
    /**
     * Per-event monitor URLs, as a TransAdInfoDto holding typed event entries. Null when the
     * resource carries none.
     */
    @Tag(11)
    private TransAdInfoDto distributeAdInfoDto;
    @Tag(12)
    private String appName;
    @Tag(13)
    private String iconUrl;
    @Tag(14)
    private String shortDesc;
    /**
     * A double on the wire, and 0 both for an app with no rating and for a missing field.
     */
    @Tag(15)
    private double grade;
    /**
     * dlCount is the number, and dlDesc is the server's ready-made text for display.
     */
    @Tag(16)
    private long dlCount;
    @Tag(17)
    private String dlDesc;
    @Tag(18)
    private String sizeDesc;
    @Tag(19)
    private String categoryNameV2;
    /**
     * Integer codes in display order; the codes are listed at getDisplayInfos. Null when the
     * server omits tag 20.
     */
    @Tag(20)
    private java.util.List<Integer> displayInfos;
    @Tag(99)
    private Map<String, String> stat;

    /** One-line description shown under the name. */
    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    /** Rating, 0 to 5. */
    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public long getDlCount() {
        return dlCount;
    }

    public void setDlCount(long dlCount) {
        this.dlCount = dlCount;
    }

    /** Download count as text. */
    public String getDlDesc() {
        return dlDesc;
    }

    public void setDlDesc(String dlDesc) {
        this.dlDesc = dlDesc;
    }

    /** Size as text. */
    public String getSizeDesc() {
        return sizeDesc;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public String getCategoryNameV2() {
        return categoryNameV2;
    }

    public void setCategoryNameV2(String categoryNameV2) {
        this.categoryNameV2 = categoryNameV2;
    }

    /** Which info rows to show, in order: 1 downloads, 2 size, 3 category, 4 rating. */
    public java.util.List<Integer> getDisplayInfos() {
        // Returns the stored list itself, so a caller's changes to it change this resource.
        return displayInfos;
    }

    public void setDisplayInfos(java.util.List<Integer> displayInfos) {
        this.displayInfos = displayInfos;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getGifIconUrl() {
        return gifIconUrl;
    }

    public void setGifIconUrl(String gifIconUrl) {
        this.gifIconUrl = gifIconUrl;
    }

    /** 1: a static icon with a scan-light effect. */
    public int getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(int iconStyle) {
        this.iconStyle = iconStyle;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getAdPos() {
        return adPos;
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public String getSrcKey() {
        return srcKey;
    }

    public void setSrcKey(String srcKey) {
        this.srcKey = srcKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtAttributionJson() {
        return extAttributionJson;
    }

    public void setExtAttributionJson(String extAttributionJson) {
        this.extAttributionJson = extAttributionJson;
    }

    /**
     * The ad event entries live inside this object, not on the resource.
     */
    public TransAdInfoDto getDistributeAdInfoDto() {
        return distributeAdInfoDto;
    }

    public void setDistributeAdInfoDto(TransAdInfoDto distributeAdInfoDto) {
        this.distributeAdInfoDto = distributeAdInfoDto;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }
}
