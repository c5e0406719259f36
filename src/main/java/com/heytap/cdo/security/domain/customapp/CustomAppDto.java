/*
 * Wraps one AppBase for protostuff serialization, sending it as field number 1.
 */
package com.heytap.cdo.security.domain.customapp;

import io.protostuff.Tag;

public class CustomAppDto {
    /**
     * The tag number is what identifies the field on the wire, so changing it breaks reading of
     * existing data.
     */
    @Tag(1)
    private AppBase appBase;

    @Override
    public String toString() {
        return "CustomAppDto{" +
            "appBase=" + appBase +
            '}';
    }

    public AppBase getAppBase() {
        return appBase;
    }

    public void setAppBase(AppBase appBase) {
        this.appBase = appBase;
    }
}
