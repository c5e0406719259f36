/*
 * Protostuff-serialized description of an alternative app: its name, version name, size text and
 * icon URL, each with a getter and setter. The @Tag numbers are the wire field numbers, so
 * changing or reusing one breaks reading data written with the old numbering.
 */
package com.heytap.cdo.security.domain.watch;

import io.protostuff.Tag;

/**
 * The app a risk result offers instead (shown in the store download dialog).
 */
public class ResourceDto {
    @Tag(1)
    private String appName;

    @Tag(2)
    private String verName;

    @Tag(3)
    private String sizeDesc;

    @Tag(4)
    private String iconUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getSizeDesc() {
        return sizeDesc;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        // Quotes each value, so a null prints as 'null' and an empty text as ''.
        return "ResourceDto{appName='" + appName + '\'' + ", verName='" + verName + '\'' + ", sizeDesc='" + sizeDesc + '\'' + ", iconUrl='" + iconUrl + '\'' + '}';
    }
}
