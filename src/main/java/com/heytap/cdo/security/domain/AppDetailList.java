/*
 * Wraps a list of AppDetail entries as a protostuff message whose only field is tag 1.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.List;

/**
 * App详情列表
 */
public class AppDetailList {
    /**
     * Stays null until the setter is called.
     */
    @Tag(1)
    List<AppDetail> appDetailList;

    public AppDetailList() {
    }

    public List<AppDetail> getAppDetailList() {
        return appDetailList;
    }

    public void setAppDetailList(List<AppDetail> appDetailList) {
        this.appDetailList = appDetailList;
    }
}
