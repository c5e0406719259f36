/*
 * Holds the targeting settings of one entry keyed by a long id. These are sets of provinces, model
 * names, channel packages, delivery packages and OS versions, plus Integer selectors for each and
 * for imeiSelect, insightsId and installModel. Protostuff tags 1 to 14 fix each field's serialized
 * position. It mirrors RiskAwarenessDto's selectors but uses Sets and boxed Integers, so
 * duplicates collapse and an unset selector is null rather than 0.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.Set;

/**
 * Tag numbers must stay as they are and new fields need unused numbers, because protostuff matches
 * fields by tag when reading data written earlier.
 */
public class SecurityGuideDto {

    /**
     * 主键id
     */
    @Tag(1)
    private long id;

    /**
     * 省份列表
     */
    @Tag(2)
    private Set<String> provinceList;

    /**
     * 机型列表
     */
    @Tag(3)
    private Set<String> modelNameList;

    /**
     * 投放包名列表
     */
    @Tag(4)
    private Set<String> channelPkgList;

    /**
     * 被投放包名列表
     */
    @Tag(5)
    private Set<String> deliveryPkgList;

    /**
     * 安卓版本列表
     */
    @Tag(6)
    private Set<String> osVersionList;

    /**
     * 投放渠道包名选择
     */
    @Tag(7)
    private Integer channelSelect;

    /**
     * 被投放包名选择
     */
    @Tag(8)
    private Integer appSelect;

    /**
     * 采样开关
     */
    @Tag(9)
    private Integer imeiSelect;

    /**
     * 洞察名单选择
     */
    @Tag(10)
    private Integer insightsId;

    /**
     * 安装模式
     */
    @Tag(11)
    private Integer installModel ;

    /**
     * 省份
     */
    @Tag(12)
    private Integer provincesSelect;

    /**
     * 机型
     */
    @Tag(13)
    private Integer modelSelect;

    /**
     * 安卓版本
     */
    @Tag(14)
    private Integer osVersionSelect;

    /**
     * The Integer getters return null for a field never set. Assigning the result to an int, as in
     * int s = getAppSelect(), unboxes it and throws NullPointerException, so check for null first.
     */
    public Integer getAppSelect() {
        return appSelect;
    }

    /**
     * Set fields drop duplicates: a channel package set built from two equal names keeps one. A
     * set left unset is null rather than empty.
     */
    public Set<String> getChannelPkgList() {
        return channelPkgList;
    }

    public Integer getChannelSelect() {
        return channelSelect;
    }

    public Set<String> getDeliveryPkgList() {
        return deliveryPkgList;
    }

    /**
     * id is the only primitive field, so it reads 0 when never set instead of null.
     */
    public long getId() {
        return id;
    }

    public Integer getImeiSelect() {
        return imeiSelect;
    }

    public Integer getInsightsId() {
        return insightsId;
    }

    public Integer getInstallModel() {
        return installModel;
    }

    public Set<String> getModelNameList() {
        return modelNameList;
    }

    public Integer getModelSelect() {
        return modelSelect;
    }

    public Set<String> getOsVersionList() {
        return osVersionList;
    }

    public Integer getOsVersionSelect() {
        return osVersionSelect;
    }

    public Set<String> getProvinceList() {
        return provinceList;
    }

    public Integer getProvincesSelect() {
        return provincesSelect;
    }

    /**
     * The Integer setters accept null, which puts a selector back into its unset state.
     */
    public void setAppSelect(final Integer appSelect) {
        this.appSelect = appSelect;
    }

    public void setChannelPkgList(final Set<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setChannelSelect(final Integer channelSelect) {
        this.channelSelect = channelSelect;
    }

    public void setDeliveryPkgList(final Set<String> deliveryPkgList) {
        this.deliveryPkgList = deliveryPkgList;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setImeiSelect(final Integer imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(final Integer insightsId) {
        this.insightsId = insightsId;
    }

    public void setInstallModel(final Integer installModel) {
        this.installModel = installModel;
    }

    public void setModelNameList(final Set<String> modelNameList) {
        this.modelNameList = modelNameList;
    }

    public void setModelSelect(final Integer modelSelect) {
        this.modelSelect = modelSelect;
    }

    public void setOsVersionList(final Set<String> osVersionList) {
        this.osVersionList = osVersionList;
    }

    public void setOsVersionSelect(final Integer osVersionSelect) {
        this.osVersionSelect = osVersionSelect;
    }

    public void setProvinceList(final Set<String> provinceList) {
        this.provinceList = provinceList;
    }

    public void setProvincesSelect(final Integer provincesSelect) {
        this.provincesSelect = provincesSelect;
    }

    /**
     * Prints all fourteen fields; null Integer selectors and unset sets appear as the text null.
     */
    @Override
    public String toString() {
        return "SecurityGuideDto{" +
                "id=" + id +
                ", provinceList=" + provinceList +
                ", modelNameList=" + modelNameList +
                ", channelPkgList=" + channelPkgList +
                ", deliveryPkgList=" + deliveryPkgList +
                ", osVersionList=" + osVersionList +
                ", channelSelect=" + channelSelect +
                ", appSelect=" + appSelect +
                ", imeiSelect=" + imeiSelect +
                ", insightsId=" + insightsId +
                ", installModel=" + installModel +
                ", provincesSelect=" + provincesSelect +
                ", modelSelect=" + modelSelect +
                ", osVersionSelect=" + osVersionSelect +
                '}';
    }

}
