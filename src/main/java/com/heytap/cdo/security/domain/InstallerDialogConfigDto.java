/*
 * Describes one dialog through mutable fields: a long id, name, code and property strings, an int
 * dialog type, a first-effective version string, an update time, and the list of
 * InstallerDialogConditionDto entries that belong to it. InstallerDialogMatch refers to an
 * instance of this class together with one of its conditions. With no toString, printing it shows
 * only Object's class name and hash.
 */
package com.heytap.cdo.security.domain;

import java.util.Date;
import java.util.List;

public class InstallerDialogConfigDto {
    private long id;
    private String dialogName;
    private String dialogCode;
    private String dialogProperty;
    /**
     * 弹窗类型
     */
    private int dialogType;
    /**
     * The version is kept as a String, so any comparison is up to callers. Comparing the strings
     * directly would put "10" before "9".
     */
    private String firstEffectiveVersion;
    private Date updateTime;
    /**
     * conditions starts null, and setConditions keeps the caller's list, so entries added to that
     * list later appear here.
     */
    private List<InstallerDialogConditionDto> conditions;

    public List<InstallerDialogConditionDto> getConditions() {
        return conditions;
    }

    public String getDialogCode() {
        return dialogCode;
    }

    public String getDialogName() {
        return dialogName;
    }

    public String getDialogProperty() {
        return dialogProperty;
    }

    public int getDialogType() {
        return dialogType;
    }

    public String getFirstEffectiveVersion() {
        return firstEffectiveVersion;
    }

    public long getId() {
        return id;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setConditions(List<InstallerDialogConditionDto> conditions) {
        this.conditions = conditions;
    }

    public void setDialogCode(String dialogCode) {
        this.dialogCode = dialogCode;
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }

    public void setDialogProperty(String dialogProperty) {
        this.dialogProperty = dialogProperty;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setFirstEffectiveVersion(String firstEffectiveVersion) {
        this.firstEffectiveVersion = firstEffectiveVersion;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
