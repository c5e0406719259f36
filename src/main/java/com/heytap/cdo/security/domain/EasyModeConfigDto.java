/*
 * Holds one configuration record as twelve mutable fields, each read and written through a plain
 * getter and setter, with toString rendering all of them for logging. Nothing here validates a
 * value or ties fields together, so the meaning of each int code and its relation to the matching
 * set is left to the code that fills and reads the object.
 */
package com.heytap.cdo.security.domain;

import java.util.Set;

public class EasyModeConfigDto {
    /**
     * The int fields start at 0 on a new instance, so a reader cannot tell an unset value from one
     * explicitly set to 0.
     */
    private int id;
    private int schemeType;
    private int provincesSelect;
    /**
     * provinces and modelNames start null, and a getter on an unset field returns null rather than
     * an empty set.
     */
    private Set<String> provinces;
    private String brand;
    private int modelSelect;
    private Set<String> modelNames;
    private int imeiSelect;
    private int insightsId;
    private int effectType;
    private int layerId;
    private int expGroupId;

    public int getId() {
        return id;
    }

    public int getSchemeType() {
        return schemeType;
    }

    public int getProvincesSelect() {
        return provincesSelect;
    }

    public Set<String> getProvinces() {
        return provinces;
    }

    public String getBrand() {
        return brand;
    }

    public int getModelSelect() {
        return modelSelect;
    }

    public Set<String> getModelNames() {
        return modelNames;
    }

    public int getImeiSelect() {
        return imeiSelect;
    }

    public int getInsightsId() {
        return insightsId;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setSchemeType(int schemeType) {
        this.schemeType = schemeType;
    }

    public void setProvincesSelect(int provincesSelect) {
        this.provincesSelect = provincesSelect;
    }

    /**
     * Keeps the caller's Set itself rather than a copy, so later changes to that Set show through
     * getProvinces and toString; setModelNames behaves the same way.
     */
    public void setProvinces(Set<String> provinces) {
        this.provinces = provinces;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModelSelect(int modelSelect) {
        this.modelSelect = modelSelect;
    }

    public void setModelNames(Set<String> modelNames) {
        this.modelNames = modelNames;
    }

    public void setImeiSelect(int imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(int insightsId) {
        this.insightsId = insightsId;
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

    @Override
    public String toString() {
        // Joins every field into one line, with null sets and a null brand printed as the word
        // null. Only brand is wrapped in single quotes, which keeps leading or trailing spaces
        // visible.
        return "EasyModeConfigDto{"
                + "id=" + id
                + ", schemeType=" + schemeType
                + ", provincesSelect=" + provincesSelect
                + ", provinces=" + provinces
                + ", brand='" + brand + '\''
                + ", modelSelect=" + modelSelect
                + ", modelNames=" + modelNames
                + ", imeiSelect=" + imeiSelect
                + ", insightsId=" + insightsId
                + ", effectType=" + effectType
                + ", layerId=" + layerId
                + ", expGroupId=" + expGroupId
                + '}';
    }
}
