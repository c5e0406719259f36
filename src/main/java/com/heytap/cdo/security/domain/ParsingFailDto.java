/*
 * Holds one rule as a long id, app and channel package lists, int selection and imei-select codes,
 * and an int insights id, each through a plain getter and setter. toString prints every field for
 * logging. No method validates values or relates a select code to its list.
 */
package com.heytap.cdo.security.domain;

import java.util.List;

public class ParsingFailDto {
    private long id;
    private List<String> appPkgList;
    private List<String> channelPkgList;
    /**
     * selection and imeiSelect are primitives that read 0 until set.
     */
    private int selection;
    /**
     * insightsId here is a primitive int that defaults to 0, while EnhancedGuardWhiteDto and
     * InstallerDialogConditionDto hold it as a nullable Integer.
     */
    private int imeiSelect;
    /**
     * imei tag id
     */
    private int insightsId;

    public long getId() {
        return id;
    }

    public List<String> getAppPkgList() {
        return appPkgList;
    }

    public List<String> getChannelPkgList() {
        return channelPkgList;
    }

    public int getSelection() {
        return selection;
    }

    public int getImeiSelect() {
        return imeiSelect;
    }

    public int getInsightsId() {
        return insightsId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Keeps the caller's List rather than a copy; setChannelPkgList does the same.
     */
    public void setAppPkgList(List<String> appPkgList) {
        this.appPkgList = appPkgList;
    }

    public void setChannelPkgList(List<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setImeiSelect(int imeiSelect) {
        this.imeiSelect = imeiSelect;
    }

    public void setInsightsId(int insightsId) {
        this.insightsId = insightsId;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, and null lists print as null.
        return "ParsingFailDto{"
                + "id=" + id
                + ", appPkgList=" + appPkgList
                + ", channelPkgList=" + channelPkgList
                + ", selection=" + selection
                + ", imeiSelect=" + imeiSelect
                + ", insightsId=" + insightsId
                + '}';
    }
}
