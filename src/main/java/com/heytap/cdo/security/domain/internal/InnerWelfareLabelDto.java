/*
 * Groups lists of app packages, app names and welfare labels with a start and end Timestamp, all
 * held as given by plain setters; no check here keeps the lists the same length or the start
 * before the end.
 */
package com.heytap.cdo.security.domain.internal;

import java.sql.Timestamp;
import java.util.List;

public class InnerWelfareLabelDto {
    /**
     * The three lists are independent references; any pairing of appPkgs with appNames by index is
     * up to callers, since this class neither aligns nor copies them.
     */
    private List<String> appPkgs;
    private List<String> appNames;
    private List<String> welfareLabel;
    private Timestamp    startTime;
    private Timestamp    endTime;


    public List<String> getAppNames() {
        return appNames;
    }

    public List<String> getAppPkgs() {
        return appPkgs;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public List<String> getWelfareLabel() {
        return welfareLabel;
    }

    public void setAppNames(List<String> appNames) {
        this.appNames = appNames;
    }

    public void setAppPkgs(List<String> appPkgs) {
        this.appPkgs = appPkgs;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setWelfareLabel(List<String> welfareLabel) {
        this.welfareLabel = welfareLabel;
    }

    @Override
    public String toString() {
        return "InnerWelfareLabelDto{" +
                "appPkgs=" + appPkgs +
                ", appNames=" + appNames +
                ", welfareLabel=" + welfareLabel +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
