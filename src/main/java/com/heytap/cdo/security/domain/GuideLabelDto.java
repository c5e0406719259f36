/*
 * Holds one label rule: a long id, package and channel lists, int selection, app-select, type and
 * layer values, a download guide text, and a map from Long ids to String content. Each is reached
 * through a plain getter and setter, and toString prints every field for logging. No method checks
 * values or links them.
 */
package com.heytap.cdo.security.domain;

import java.util.List;
import java.util.Map;

public class GuideLabelDto {
    /**
     * id is a long here, while EasyModeConfigDto and GameUnionWhiteDto use int ids.
     */
    private long id;
    /**
     * These are Lists, unlike the Sets in several sibling classes, so they keep insertion order
     * and can hold the same package name twice. Both start null.
     */
    private List<String> appPkgList;
    private List<String> channelPkgList;
    private int selection;
    private int appSelect;
    private int type;
    private int layerId;
    /**
     * 下载引导文案
     */
    private String guidText;
    /**
     * 实验组map
     */
    private Map<Long, String> expContentMap;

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

    public int getAppSelect() {
        return appSelect;
    }

    public int getType() {
        return type;
    }

    public int getLayerId() {
        return layerId;
    }

    public String getGuidText() {
        return guidText;
    }

    public Map<Long, String> getExpContentMap() {
        return expContentMap;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAppPkgList(List<String> appPkgList) {
        this.appPkgList = appPkgList;
    }

    public void setChannelPkgList(List<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setAppSelect(int appSelect) {
        this.appSelect = appSelect;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setGuidText(String guidText) {
        this.guidText = guidText;
    }

    /**
     * Stores the caller's map itself, not a copy. Under the Map contract, a get for a Long key
     * that is absent returns null, just as it does for a key mapped to null.
     */
    public void setExpContentMap(Map<Long, String> expContentMap) {
        this.expContentMap = expContentMap;
    }

    @Override
    public String toString() {
        // Only guidText is quoted. Lists and the map print through their own toString, and null
        // fields print as null.
        return "GuideLabelDto{"
                + "id=" + id
                + ", appPkgList=" + appPkgList
                + ", channelPkgList=" + channelPkgList
                + ", selection=" + selection
                + ", appSelect=" + appSelect
                + ", type=" + type
                + ", layerId=" + layerId
                + ", guidText='" + guidText + '\''
                + ", expContentMap=" + expContentMap
                + '}';
    }
}
