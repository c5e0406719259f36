/*
 * Holds one set of matching criteria as mutable fields: package, channel, OS version, province,
 * model-name, risk type and risk level lists, several int select codes, optional ids and an update
 * time. Instances sit in the conditions list of InstallerDialogConfigDto and are paired with a
 * config inside InstallerDialogMatch. dialogConfigId holds a long, but nothing here checks that it
 * equals the owning config's id. The class has no toString, so printing it shows only Object's
 * class name and hash.
 */
package com.heytap.cdo.security.domain;

import java.util.Date;
import java.util.List;

public class InstallerDialogConditionDto {
    /**
     * Date is mutable, and the getter and setter pass the same instance through.
     */
    private Date updateTime;
    private long id;
    private int installerMode;
    private int appSelect;
    private List<String> appPkg;
    private int channelSelect;
    private List<String> channelPkg;
    /**
     * Every List field starts null, and a getter returns null, not an empty list, until its setter
     * runs.
     */
    private List<String> osVersion;
    private List<String> provinces;
    private List<String> modelNames;
    /**
     * 风险类型
     */
    private List<String> riskType;
    /**
     * riskLevel has no select field of its own, unlike riskType, which is paired with
     * riskTypeSelect.
     */
    private List<String> riskLevel;
    /**
     * 风险类型选择器
     */
    private int riskTypeSelect;
    /**
     * storeOnlineOnly is an int rather than a boolean, so any int is accepted; nothing here limits
     * it to 0 or 1.
     */
    private int storeOnlineOnly;
    /**
     * Holds the id of a dialog config as a primitive long, so it reads 0 until set.
     */
    private long dialogConfigId;
    /**
     * osversion选择器
     */
    private int osVersionSelect;
    private int imeiSelect;
    /**
     * insightsId, layerId and expGroupId are boxed Integers, so they stay null until set. Unboxing
     * one into an int before it is set throws NullPointerException.
     */
    private Integer insightsId;
    private int modelSelect;
    /**
     * 生效类型
     */
    private int effectType;
    /**
     * 省份选择器
     */
    private int provincesSelect;
    private Integer layerId;
    private Integer expGroupId;

    /**
     * Accessors follow alphabetical order rather than field order. Each getter returns the stored
     * reference or value directly.
     */
    public List<String> getAppPkg() {
        return appPkg;
    }

    public int getAppSelect() {
        return appSelect;
    }

    public List<String> getChannelPkg() {
        return channelPkg;
    }

    public int getChannelSelect() {
        return channelSelect;
    }

    public long getDialogConfigId() {
        return dialogConfigId;
    }

    public int getEffectType() {
        return effectType;
    }

    public Integer getExpGroupId() {
        return expGroupId;
    }

    public long getId() {
        return id;
    }

    public int getImeiSelect() {
        return imeiSelect;
    }

    public Integer getInsightsId() {
        return insightsId;
    }

    public int getInstallerMode() {
        return installerMode;
    }

    public Integer getLayerId() {
        return layerId;
    }

    public List<String> getModelNames() {
        return modelNames;
    }

    public int getModelSelect() {
        return modelSelect;
    }

    public List<String> getOsVersion() {
        return osVersion;
    }

    public int getOsVersionSelect() {
        return osVersionSelect;
    }

    public List<String> getProvinces() {
        return provinces;
    }

    public int getProvincesSelect() {
        return provincesSelect;
    }

    public List<String> getRiskLevel() {
        return riskLevel;
    }

    public List<String> getRiskType() {
        return riskType;
    }

    public int getRiskTypeSelect() {
        return riskTypeSelect;
    }

    public int getStoreOnlineOnly() {
        return storeOnlineOnly;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * Stores the caller's List without copying it. The other list setters in this class do the
     * same, so later edits by the caller are shared.
     */
    public void setAppPkg(List<String> appPkg) {
        this.appPkg = appPkg;
    }

    public void setAppSelect(int appSelect) {
        this.appSelect = appSelect;
    }

    public void setChannelPkg(List<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    public void setChannelSelect(int channelSelect) {
        this.channelSelect = channelSelect;
    }

    public void setDialogConfigId(long dialogConfigId) {
        this.dialogConfigId = dialogConfigId;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setExpGroupId(Integer expGroupId) {
        this.expGroupId = expGroupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImeiSelect(int imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(Integer insightsId) {
        this.insightsId = insightsId;
    }

    public void setInstallerMode(int installerMode) {
        this.installerMode = installerMode;
    }

    public void setLayerId(Integer layerId) {
        this.layerId = layerId;
    }

    public void setModelNames(List<String> modelNames) {
        this.modelNames = modelNames;
    }

    public void setModelSelect(int modelSelect) {
        this.modelSelect = modelSelect;
    }

    public void setOsVersion(List<String> osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsVersionSelect(int osVersionSelect) {
        this.osVersionSelect = osVersionSelect;
    }

    public void setProvinces(List<String> provinces) {
        this.provinces = provinces;
    }

    public void setProvincesSelect(int provincesSelect) {
        this.provincesSelect = provincesSelect;
    }

    public void setRiskLevel(List<String> riskLevel) {
        this.riskLevel = riskLevel;
    }

    public void setRiskType(List<String> riskType) {
        this.riskType = riskType;
    }

    public void setRiskTypeSelect(int riskTypeSelect) {
        this.riskTypeSelect = riskTypeSelect;
    }

    public void setStoreOnlineOnly(int storeOnlineOnly) {
        this.storeOnlineOnly = storeOnlineOnly;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
