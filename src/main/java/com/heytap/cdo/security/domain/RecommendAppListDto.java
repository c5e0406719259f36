/*
 * Holds a protostuff-serialized list of AppDetail entries plus a tip text, a path string and a
 * string-to-string map. Callers fill it through setters and read it back through getters, and each
 * accessor passes the stored reference straight through.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

public class RecommendAppListDto {

    /**
     * Tag numbers 1 to 4 identify these fields in the protostuff wire form, so renumbering them
     * breaks reading of data written earlier.
     */
    @Tag(1) private String moreTip;

    @Tag(2) private String morePath;

    @Tag(3) private List<AppDetail> apps;

    @Tag(4) private Map<String,String> xMap;

    public List<AppDetail> getApps() {
        return apps;
    }

    public String getMorePath() {
        return morePath;
    }

    public String getMoreTip() {
        return moreTip;
    }

    public Map<String, String> getxMap() {
        return xMap;
    }

    public void setApps(List<AppDetail> apps) {
        this.apps = apps;
    }

    public void setMorePath(final String morePath) {
        this.morePath = morePath;
    }

    public void setMoreTip(final String moreTip) {
        this.moreTip = moreTip;
    }



    public void setxMap(final Map<String, String> xMap) {
        this.xMap = xMap;
    }



    @Override
    public String toString() {
        return "RecommendAppListDto{" +
                "moreTip='" + moreTip + '\'' +
                ", morePath='" + morePath + '\'' +
                ", apps=" + apps +
                ", xMap=" + xMap +
                '}';
    }
}
