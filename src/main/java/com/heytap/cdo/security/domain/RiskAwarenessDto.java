/*
 * Carries targeting data as list-and-switch pairs. Channel packages, app packages, provinces,
 * model names and OS versions each pair a List<String> with an int selector, alongside an id,
 * imeiSelect, insightsId and installModel. It has no protostuff tags and no logic. Setters keep
 * the passed list reference and getters return it, so changes made through either side show in the
 * other.
 */
package com.heytap.cdo.security.domain;

import java.util.List;

public class RiskAwarenessDto {

    /**
     * Every int field defaults to 0, so an unset selector or id cannot be told apart from one set
     * to 0. SecurityGuideDto holds the same selectors as Integer, where null marks unset.
     */
    private int id;
    /**
     * List fields start as null, not empty, until a setter runs, so readers must check for null
     * before iterating.
     */
    private List<String> channelPkg;
    private int channelSelect;
    private List<String> appPkg;
    private int appSelect;
    private int imeiSelect;
    private int insightsId;
    private int installModel ;

    /**
     * The province, model and OS version fields pair with provincesSelect, modelSelect and
     * osVersionSelect. The names differ from SecurityGuideDto (provinceList, modelNameList,
     * osVersionList), so copying between the two classes by property name would skip these fields.
     */
    private List<String> provinces;
    private int provincesSelect;
    private List<String> modelNames;
    private int modelSelect;
    private List<String> osVersion;
    private int osVersionSelect;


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

    public void setAppPkg(final List<String> appPkg) {
        this.appPkg = appPkg;
    }

    public void setAppSelect(final int appSelect) {
        this.appSelect = appSelect;
    }

    public void setChannelPkg(final List<String> channelPkg) {
        this.channelPkg = channelPkg;
    }

    public void setChannelSelect(final int channelSelect) {
        this.channelSelect = channelSelect;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setImeiSelect(final int imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(final int insightsId) {
        this.insightsId = insightsId;
    }

    public void setInstallModel(final int installModel) {
        this.installModel = installModel;
    }

    public void setModelNames(final List<String> modelNames) {
        this.modelNames = modelNames;
    }

    public void setModelSelect(final int modelSelect) {
        this.modelSelect = modelSelect;
    }

    public void setOsVersion(final List<String> osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsVersionSelect(final int osVersionSelect) {
        this.osVersionSelect = osVersionSelect;
    }

    public void setProvinces(final List<String> provinces) {
        this.provinces = provinces;
    }

    public void setProvincesSelect(final int provincesSelect) {
        this.provincesSelect = provincesSelect;
    }

    /**
     * Prints all fourteen fields, with lists shown through their own toString, so a null list
     * shows as null and an empty one as [].
     */
    @Override
    public String toString() {
        return "RiskAwarenessDto{" +
                "id=" + id +
                ", channelPkg=" + channelPkg +
                ", channelSelect=" + channelSelect +
                ", appPkg=" + appPkg +
                ", appSelect=" + appSelect +
                ", imeiSelect=" + imeiSelect +
                ", insightsId=" + insightsId +
                ", installModel=" + installModel +
                ", provinces=" + provinces +
                ", provincesSelect=" + provincesSelect +
                ", modelNames=" + modelNames +
                ", modelSelect=" + modelSelect +
                ", osVersion=" + osVersion +
                ", osVersionSelect=" + osVersionSelect +
                '}';
    }
}
