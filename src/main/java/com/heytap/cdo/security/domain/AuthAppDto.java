/*
 * Entry of the authorised-apps list: a package name and a display name under protostuff tags 1 and
 * 2, both null when absent.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

/**
 * One app of the authenticated apps list.
 */
public class AuthAppDto {
    /**
     * Tag 1 carries the package name of the authorised app.
     */
    @Tag(1)
    private String pkgName;
    /**
     * Tag 2 carries the name shown for the app.
     */
    @Tag(2)
    private String appName;

    /**
     * Returns the stored value unchanged, with no default put in for null.
     */
    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        // Each string is wrapped in quotes, so a missing field prints as 'null'.
        return "AuthAppDto{" +
                "pkgName='" + pkgName + '\'' +
                ", appName='" + appName + '\'' +
                '}';
    }
}
