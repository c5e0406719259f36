/*
 * Carries one scan-time record: an id; sets of channel packages, delivery packages and brands; the
 * int scanTime and isTest values; installer experiment and layer ids; a selection string; an
 * effectType; a map from long keys to int values; and imeiSelect and insightsId. It has no logic.
 * Setters store references and getters return them, so the sets and map are shared with whoever
 * passed them.
 */
package com.heytap.cdo.security.domain;

import java.util.Map;
import java.util.Set;

public class ScanTimeDto {

    private long id;
    /**
     * Sets drop duplicate package names and brands, so adding the same entry twice leaves one
     * copy.
     */
    private Set<String> channelPkg;
    private Set<String> deliveryPkg;
    private Set<String> brand;
    /**
     * scanTime is an int with no unit or range check here, so any value, including 0 or a negative
     * one, is stored as given.
     */
    private int scanTime;
    /**
     * isTest is an int rather than a boolean, so it can hold values other than 0 and 1. When unset
     * it reads 0.
     */
    private int isTest;

    private long installerExpId;

    private String selection;

    private int effectType;

    private int layerId;

    /**
     * Keys and values are boxed, so a lookup with an int literal such as get(5) autoboxes to
     * Integer and never matches a Long key. Use get(5L) instead.
     */
    private Map<Long,Integer> expGroupMap;

    private int imeiSelect;
    private int insightsId;

    public Set<String> getBrand() {
        return brand;
    }

    public Set<String> getChannelPkg() {
        return channelPkg;
    }

    public Set<String> getDeliveryPkg() {
        return deliveryPkg;
    }

    public int getEffectType() {
        return effectType;
    }

    public Map<Long,Integer> getExpGroupMap() {
        return expGroupMap;
    }

    public long getId() {
        return id;
    }

    public int getImeiSelect() {
        return imeiSelect;
    }

    public int getInsightsId() {
        return insightsId;
    }

    public long getInstallerExpId() {
        return installerExpId;
    }

    public int getIsTest() {
        return isTest;
    }

    public int getLayerId() {
        return layerId;
    }

    public int getScanTime() {
        return scanTime;
    }

    public String getSelection() {
        return selection;
    }

    public void setBrand(final Set<String> brand) {
        this.brand = brand;
    }

    public void setChannelPkg(final Set<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    public void setDeliveryPkg(final Set<String> deliveryPkg) {
        this.deliveryPkg = deliveryPkg;
    }

    public void setEffectType(final int effectType) {
        this.effectType = effectType;
    }

    public void setExpGroupMap(final Map<Long,Integer> expGroupMap) {
        this.expGroupMap = expGroupMap;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setImeiSelect(final int imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(final int insightsId) {
        this.insightsId = insightsId;
    }

    public void setInstallerExpId(final long installerExpId) {
        this.installerExpId = installerExpId;
    }

    public void setIsTest(final int isTest) {
        this.isTest = isTest;
    }

    public void setLayerId(final int layerId) {
        this.layerId = layerId;
    }

    public void setScanTime(final int scanTime) {
        this.scanTime = scanTime;
    }

    public void setSelection(final String selection) {
        this.selection = selection;
    }

    @Override
    public String toString() {
        return "ScanTimeDto{" +
                "id=" + id +
                ", channelPkg=" + channelPkg +
                ", deliveryPkg=" + deliveryPkg +
                ", brand=" + brand +
                ", scanTime=" + scanTime +
                ", isTest=" + isTest +
                ", installerExpId=" + installerExpId +
                ", selection='" + selection + '\'' +
                ", effectType=" + effectType +
                ", layerId=" + layerId +
                ", expGroupMap=" + expGroupMap +
                ", imeiSelect=" + imeiSelect +
                ", insightsId=" + insightsId +
                '}';
    }

}
