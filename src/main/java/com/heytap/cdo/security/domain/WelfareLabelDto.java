/*
 * Carries one app label configuration for welfare cards: the channel and app package lists it
 * targets, the selection and device whitelist switches, the user group, the card type and layer,
 * and a default text. It also holds per-experiment-group texts, an active time window and app
 * names for the packages. Every field is set and read through plain accessors without checks or
 * copies, so list, map and Timestamp references are shared with callers. Nothing in the class
 * relates startTime to endTime or appNames to appPkg.
 */
package com.heytap.cdo.security.domain;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 应用标签配置实体类
 */
public class WelfareLabelDto {
    /**
     * id
     */
    private int id;
    /**
     * 渠道号列表
     */
    private List<String> channelPkg;
    /**
     * 应用包名列表
     */
    private List<String> appPkg;
    /**
     * 圈选方式 0 = 不圈选 1 = 圈选
     */
    private int selection;
    /**
     * 设备白名单 0 = 不启用 1 = 启用
     */
    private int imeiSelect;
    /**
     * 圈选用户，0：代表圈选所有用户，否则为圈选用户组id
     */
    private int insightsId;
    /**
     * 福利卡片类型
     */
    private int type;
    /**
     * 层id
     */
    private int layerId;
    /**
     * 福利卡片文案
     */
    private String welfareText;
    /**
     * 实验组配置
     */
    private Map<Long, String> welfareExpGroupMap;
    /**
     * 生效时间
     */
    private Timestamp startTime;
    /**
     * 失效时间
     */
    private Timestamp endTime;
    /**
     * 包名列表对应的应用名
     */
    private List<String> appNames;

    /**
     * Set separately from appPkg, so the two lists can differ in length; nothing here keeps them
     * in step.
     */
    public List<String> getAppNames() {
        return appNames;
    }

    public List<String> getAppPkg() {
        return appPkg;
    }

    public List<String> getChannelPkg() {
        return channelPkg;
    }

    /**
     * Timestamp is mutable and the stored instance is returned, so calling setTime on the result
     * changes this object's end time.
     */
    public Timestamp getEndTime() {
        return endTime;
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

    public int getSelection() {
        return selection;
    }

    /**
     * Returns the stored instance just like getEndTime, with the same sharing.
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    /**
     * Keys are Long. An int group id such as 5 must be passed as 5L, because get with an Integer
     * key never equals a Long key and returns null.
     */
    public Map<Long, String> getWelfareExpGroupMap() {
        return welfareExpGroupMap;
    }

    public String getWelfareText() {
        return welfareText;
    }

    public void setAppNames(List<String> appNames) {
        this.appNames = appNames;
    }

    public void setAppPkg(List<String> appPkg) {
        this.appPkg = appPkg;
    }

    public void setChannelPkg(List<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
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

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWelfareExpGroupMap(Map<Long, String> welfareExpGroupMap) {
        this.welfareExpGroupMap = welfareExpGroupMap;
    }

    public void setWelfareText(String welfareText) {
        this.welfareText = welfareText;
    }

    /**
     * Prints all thirteen fields; welfareText is quoted and the timestamps use Timestamp's own
     * format.
     */
    @Override
    public String toString() {
        return "WelfareLabelDto{" +
            "id=" + id +
            ", channelPkg=" + channelPkg +
            ", appPkg=" + appPkg +
            ", selection=" + selection +
            ", imeiSelect=" + imeiSelect +
            ", insightsId=" + insightsId +
            ", type=" + type +
            ", layerId=" + layerId +
            ", welfareText='" + welfareText + '\'' +
            ", welfareExpGroupMap=" + welfareExpGroupMap +
            ", startTime=" + startTime +
            ", endTime=" + endTime +
            ", appNames=" + appNames +
            '}';
    }
}
