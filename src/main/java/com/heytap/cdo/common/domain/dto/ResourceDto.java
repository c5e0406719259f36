package com.heytap.cdo.common.domain.dto;

import com.heytap.cdo.common.domain.dto.ad.TransAdInfoDto;

import java.util.Map;

import io.protostuff.Tag;

/**
 * One app resource the server recommends (an item of a card): the app, its ad data and the stat
 * fields to report with it. Protostuff message: tag numbers are wire numbers.
 */
public class ResourceDto {
    @Tag(1)
    private long appId;
    @Tag(2)
    private String pkgName;
    @Tag(3)
    private String gifIconUrl;
    @Tag(4)
    private int iconStyle;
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
    @Tag(10)
    private String extAttributionJson;
    @Tag(11)
    private TransAdInfoDto distributeAdInfoDto;
    @Tag(12)
    private String appName;
    @Tag(13)
    private String iconUrl;
    @Tag(99)
    private Map<String, String> stat;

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
