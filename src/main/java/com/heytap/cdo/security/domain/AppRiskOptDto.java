/*
 * Holds one app risk filter rule as a plain bean with no protostuff tags. It has a risk type and a
 * list of risk levels, channel and app package lists each with its own int selection value, and
 * several int ids for install model, IMEI selection, insights, effect type, layer and experiment.
 * Nothing here checks or links any of these values, so keeping them consistent is up to the
 * callers.
 */
package com.heytap.cdo.security.domain;

import java.util.List;

/**
 * App筛选dto
 */
public class AppRiskOptDto {
    /**
     * Int fields default to 0 when never set, so a reader cannot tell an unset id from an explicit
     * 0.
     */
    private int id;
    private String riskType;
    /**
     * The package list and channelSelect are separate fields, and nothing here enforces any
     * relation between them.
     */
    private List<String> channelPkgList;
    private int channelSelect;
    private List<String> appPkgList;
    private int appSelect;
    /**
     * A list of strings, so one rule can name several risk levels; it is null until set.
     */
    private List<String> riskLevel;
    private int installModel;
    private int imeiSelect;
    private int insightsId;
    private int effectType;
    private int layerId;
    private int experimentId;

    public List<String> getAppPkgList() {
        return appPkgList;
    }

    public int getAppSelect() {
        return appSelect;
    }

    public List<String> getChannelPkgList() {
        return channelPkgList;
    }

    public int getChannelSelect() {
        return channelSelect;
    }

    public int getEffectType() {
        return effectType;
    }

    public int getExperimentId() {
        return experimentId;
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

    public int getInstallModel() {
        return installModel;
    }

    public int getLayerId() {
        return layerId;
    }

    public List<String> getRiskLevel() {
        return riskLevel;
    }

    public String getRiskType() {
        return riskType;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up in this
     * object.
     */
    public void setAppPkgList(List<String> appPkgList) {
        this.appPkgList = appPkgList;
    }

    public void setAppSelect(int appSelect) {
        this.appSelect = appSelect;
    }

    public void setChannelPkgList(List<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setChannelSelect(int channelSelect) {
        this.channelSelect = channelSelect;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setExperimentId(int experimentId) {
        this.experimentId = experimentId;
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

    public void setInstallModel(int installModel) {
        this.installModel = installModel;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setRiskLevel(List<String> riskLevel) {
        this.riskLevel = riskLevel;
    }

    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    /**
     * Strings are quoted and lists print through their own toString, so a null field shows as null
     * or 'null'.
     */
    @Override
    public String toString() {
        return "AppRiskOptDto{" +
                "id=" + id +
                ", riskType='" + riskType + '\'' +
                ", channelPkgList=" + channelPkgList +
                ", channelSelect=" + channelSelect +
                ", appPkgList=" + appPkgList +
                ", appSelect=" + appSelect +
                ", riskLevel=" + riskLevel +
                ", installModel=" + installModel +
                ", imeiSelect=" + imeiSelect +
                ", insightsId=" + insightsId +
                ", effectType=" + effectType +
                ", layerId=" + layerId +
                ", experimentId=" + experimentId +
                '}';
    }
}
