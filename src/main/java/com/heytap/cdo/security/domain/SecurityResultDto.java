/*
 * Carries one result record as ten String fields: whether the item exists, the package name,
 * version name, code and id, containSpam and manualTest values, and cpdId, positionId and cpdJson.
 * There is no parsing or validation. Setters store strings as given and getters return them.
 */
package com.heytap.cdo.security.domain;

public class SecurityResultDto {

    /**
     * exists is a String rather than a boolean, so callers must compare its text themselves, and
     * an unset value is null.
     */
    private String exists;

    private String packageName;

    private String versionName;

    /**
     * versionCode and versionId are Strings, so nothing here compares them numerically. As text,
     * "9" sorts after "10".
     */
    private String versionCode;

    private String versionId;

    private String containSpam;

    private String manualTest;

    private String cpdId;

    private String positionId;

    /**
     * cpdJson holds JSON as raw text, and nothing here parses or checks it.
     */
    private String cpdJson;

    public String getContainSpam() {
        return containSpam;
    }

    public String getCpdId() {
        return cpdId;
    }

    public String getCpdJson() {
        return cpdJson;
    }

    public String getExists() {
        return exists;
    }

    public String getManualTest() {
        return manualTest;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setContainSpam(final String containSpam) {
        this.containSpam = containSpam;
    }

    public void setCpdId(final String cpdId) {
        this.cpdId = cpdId;
    }

    public void setCpdJson(final String cpdJson) {
        this.cpdJson = cpdJson;
    }

    public void setExists(final String exists) {
        this.exists = exists;
    }

    public void setManualTest(final String manualTest) {
        this.manualTest = manualTest;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setPositionId(final String positionId) {
        this.positionId = positionId;
    }

    public void setVersionCode(final String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionId(final String versionId) {
        this.versionId = versionId;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Every field is wrapped in single quotes, so a null prints as 'null' and cannot be told
        // apart from the literal text null.
        return "SecurityResultDto{" +
                "exists='" + exists + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionId='" + versionId + '\'' +
                ", containSpam='" + containSpam + '\'' +
                ", manualTest='" + manualTest + '\'' +
                ", cpdId='" + cpdId + '\'' +
                ", positionId='" + positionId + '\'' +
                ", cpdJson='" + cpdJson + '\'' +
                '}';
    }
}
