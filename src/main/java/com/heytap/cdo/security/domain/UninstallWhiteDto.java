/*
 * Plain data holder for one uninstall-time popup whitelist policy: which apps, channels and
 * devices it covers, the user group, the experiment layer and group it applies to, and how it
 * takes effect. Each of the eleven fields has a matching getter and setter that assigns or returns
 * it with no checks. So the select flags, insightsId and effectType accept any int, not only the
 * codes listed in the field comments. The two package sets are stored and returned by reference,
 * so changes a caller makes to them later show up in this object. toString prints every field for
 * logging.
 */
package com.heytap.cdo.security.domain;

import java.util.Set;

/**
 * 卸载前弹屏白名单策略
 */
public class UninstallWhiteDto {
    /**
     * id
     */
    private int id;
    /**
     * 应用选择0: 不包括,1:包括
     */
    private int appSelect;
    /**
     * 渠道号选择0: 不包括,1:包括
     */
    private int channelSelect;
    /**
     * 手机硬件选择0: 不包括,1:包括
     */
    private int imeiSelect;
    /**
     * 圈选用户，0：代表圈选所有用户，否则为圈选用户组id
     */
    private int insightsId;
    /**
     * 品牌
     */
    private String brand;
    /**
     * 应用包名列表
     */
    private Set<String> appPkgList;
    /**
     * 渠道号列表
     */
    private Set<String> channelPkgList;

    /**
     * 生效类型 1 为白名单,2 普通
     */
    private int effectType;

    /**
     * 分层Id
     */
    private int layerId;

    /**
     * 实验组id
     */
    private int expGroupId;

    /**
     * Null until setAppPkgList is called, so readers must handle a missing set as well as an empty
     * one.
     */
    public Set<String> getAppPkgList() {
        return appPkgList;
    }

    public int getAppSelect() {
        return appSelect;
    }

    public String getBrand() {
        return brand;
    }

    public Set<String> getChannelPkgList() {
        return channelPkgList;
    }

    public int getChannelSelect() {
        return channelSelect;
    }

    public int getEffectType() {
        return effectType;
    }

    public int getExpGroupId() {
        return expGroupId;
    }

    public int getId() {
        return id;
    }

    public int getImeiSelect() {
        return imeiSelect;
    }

    public int getInsightsId() {
        return insightsId;
    }

    public int getLayerId() {
        return layerId;
    }

    /**
     * Keeps the caller's set itself, so later changes to that set alter this policy.
     */
    public void setAppPkgList(Set<String> appPkgList) {
        this.appPkgList = appPkgList;
    }

    public void setAppSelect(int appSelect) {
        this.appSelect = appSelect;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannelPkgList(Set<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setChannelSelect(int channelSelect) {
        this.channelSelect = channelSelect;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setExpGroupId(int expGroupId) {
        this.expGroupId = expGroupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImeiSelect(int imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(int insightsId) {
        this.insightsId = insightsId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    /**
     * Only brand is quoted, so a null brand prints as 'null' in quotes, while a null set prints as
     * a bare null.
     */
    @Override
    public String toString() {
        return "UninstallWhiteDto{" +
            "id=" + id +
            ", appPkgList=" + appPkgList +
            ", appSelect=" + appSelect +
            ", channelPkgList=" + channelPkgList +
            ", channelSelect=" + channelSelect +
            ", imeiSelect=" + imeiSelect +
            ", insightsId=" + insightsId +
            ", brand='" + brand + '\'' +
            ", effectType=" + effectType +
            ", layerId=" + layerId +
            ", expGroupId=" + expGroupId +
            '}';
    }
}
