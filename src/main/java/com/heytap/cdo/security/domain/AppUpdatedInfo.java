/*
 * Describes an app's update state as a protostuff message with tags 1 to 9 in field order. It
 * holds an int update value, app and version ids, package and app name, version code and name, APK
 * size and an int appBit. It offers only accessors and toString.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

/**
 * App更新信息dto
 */
public class AppUpdatedInfo {
    /**
     * An int rather than a boolean, so any range of values can travel; its default is 0 when
     * unset.
     */
    @Tag(1)
    private int update;
    @Tag(2)
    private long appId;
    @Tag(3)
    private long vId;
    @Tag(4)
    private String pkg;
    @Tag(5)
    private String appName;
    @Tag(6)
    private long vCode;
    @Tag(7)
    private String vName;
    /**
     * A long, so sizes beyond the int range fit.
     */
    @Tag(8)
    private long apkSize;
    @Tag(9)
    private int appBit;

    public long getApkSize() {
        return apkSize;
    }

    public int getAppBit() {
        return appBit;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkg() {
        return pkg;
    }

    public int getUpdate() {
        return update;
    }

    /**
     * The lower-case v in getvCode, getvId and getvName mirrors the field names; bean-style tools
     * derive property names from these methods.
     */
    public long getvCode() {
        return vCode;
    }

    public long getvId() {
        return vId;
    }

    public String getvName() {
        return vName;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * Stored as given; nothing here limits its value.
     */
    public void setAppBit(int appBit) {
        this.appBit = appBit;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setvCode(long vCode) {
        this.vCode = vCode;
    }

    public void setvId(long vId) {
        this.vId = vId;
    }

    public void setvName(String vName) {
        this.vName = vName;
    }

    /**
     * String fields are quoted; numeric fields print as plain numbers.
     */
    @Override
    public String toString() {
        return "AppUpdatedInfo{" +
                "update=" + update +
                ", appId=" + appId +
                ", vId=" + vId +
                ", pkg='" + pkg + '\'' +
                ", appName='" + appName + '\'' +
                ", vCode=" + vCode +
                ", vName='" + vName + '\'' +
                ", apkSize=" + apkSize +
                ", appBit=" + appBit +
                '}';
    }
}
