/*
 * Holds one rule as twelve mutable fields: a selection string, channel, package and model-name
 * sets, a brand, and several int ids and select codes, each read and written through a plain
 * getter and setter. toString renders them all for logging. No method here validates values or
 * links a select code to the set beside it, so those meanings belong to the callers.
 */
package com.heytap.cdo.security.domain;

import java.util.Set;

/**
 * Each reference field (selection, channelPkg, appPkg, brand, modelNames) is null on a new
 * instance, and each int field is 0.
 */
public class GameUnionWhiteDto {
    /**********************************
     * 唯一标识
     **********************************/
    private int id;
    /**
     * selection is a String in this class, while sibling classes such as ParsingFailDto and
     * GuideLabelDto hold their selection as an int. It is stored as given and printed in single
     * quotes.
     */
    private String selection;
    /**********************************
     * 渠道
     **********************************/
    private Set<String> channelPkg;
    /**********************************
     * 包名
     **********************************/
    private Set<String> appPkg;
    /**********************************
     * 品牌
     **********************************/
    private String brand;
    /**
     * effectType has no documenting comment, unlike its neighbours. As a primitive it reads 0
     * until set.
     */
    private int effectType;
    /**********************************
     * 分层ID
     **********************************/
    private int layerId;
    /**********************************
     * 实验组ID
     **********************************/
    private int expGroupId;
    /**********************************
     * imei select值
     **********************************/
    private int imeiSelect;
    /**********************************
     * imei tag id
     **********************************/
    private int insightsId;
    /**********************************
     * model select值
     **********************************/
    private int modelSelect;
    /**********************************
     * model names
     **********************************/
    private Set<String> modelNames;

    public int getId() {
        return id;
    }

    public String getSelection() {
        return selection;
    }

    public Set<String> getChannelPkg() {
        return channelPkg;
    }

    public Set<String> getAppPkg() {
        return appPkg;
    }

    public String getBrand() {
        return brand;
    }

    public int getEffectType() {
        return effectType;
    }

    public int getLayerId() {
        return layerId;
    }

    public int getExpGroupId() {
        return expGroupId;
    }

    public int getImeiSelect() {
        return imeiSelect;
    }

    public int getInsightsId() {
        return insightsId;
    }

    public int getModelSelect() {
        return modelSelect;
    }

    public Set<String> getModelNames() {
        return modelNames;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Keeps the caller's Set reference, so additions or removals made later by the caller are
     * shared with this object. setAppPkg and setModelNames work the same way.
     */
    public void setChannelPkg(Set<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    public void setAppPkg(Set<String> appPkg) {
        this.appPkg = appPkg;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setExpGroupId(int expGroupId) {
        this.expGroupId = expGroupId;
    }

    public void setImeiSelect(int imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(int insightsId) {
        this.insightsId = insightsId;
    }

    public void setModelSelect(int modelSelect) {
        this.modelSelect = modelSelect;
    }

    public void setModelNames(Set<String> modelNames) {
        this.modelNames = modelNames;
    }

    @Override
    public String toString() {
        // Prints all twelve fields in declaration order. Only selection and brand are quoted, and
        // null sets or strings appear as null.
        return "GameUnionWhiteDto{"
                + "id=" + id
                + ", selection='" + selection + '\''
                + ", channelPkg=" + channelPkg
                + ", appPkg=" + appPkg
                + ", brand='" + brand + '\''
                + ", effectType=" + effectType
                + ", layerId=" + layerId
                + ", expGroupId=" + expGroupId
                + ", imeiSelect=" + imeiSelect
                + ", insightsId=" + insightsId
                + ", modelSelect=" + modelSelect
                + ", modelNames=" + modelNames
                + '}';
    }
}
