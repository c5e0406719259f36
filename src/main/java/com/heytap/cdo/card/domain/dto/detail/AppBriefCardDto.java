/*
 * Describes an app for a brief detail card: app id and name, version name and id, release time,
 * developer, description, new-feature text, a reminder text, permission and privacy fields, and
 * registration code and name. There are fifteen fields under protostuff tags 101 to 115. The long
 * and int fields appId, releaseTime, verId and privacyType start at 0 when never set, so a 0
 * cannot be told apart from an absent value. The string fields start at null. Accessors only store
 * and return values; no field is derived from another.
 */
package com.heytap.cdo.card.domain.dto.detail;

import com.heytap.cdo.card.domain.dto.CardDto;

import io.protostuff.Tag;

public class AppBriefCardDto extends CardDto {
    /**
     * Primitive long, so a missing id reads as 0, not null.
     */
    @Tag(101)
    private long appId;
    @Tag(102)
    private long releaseTime;
    @Tag(103)
    private String pkgPermiss;
    @Tag(104)
    private String developer;
    @Tag(105)
    private String privacyJump;
    @Tag(106)
    private String sensitivePermission;
    @Tag(107)
    private String verName;
    @Tag(108)
    private String appName;
    @Tag(109)
    private long verId;
    @Tag(110)
    private String remindDesc;
    @Tag(111)
    private String desc;
    @Tag(112)
    private String newFeatures;
    @Tag(113)
    private String registrationCode;
    @Tag(114)
    private String registrationName;
    /**
     * Primitive int; readers get 0 when no privacy type was sent, so 0 must be handled as the
     * unset case.
     */
    @Tag(115)
    private int privacyType;

    /**
     * No-argument constructor; every field keeps its Java default until a setter runs.
     */
    public AppBriefCardDto() {
    }

    /**
     * Plain getters follow, each returning its field as stored.
     */
    public long getAppId() {
        return this.appId;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getDeveloper() {
        return this.developer;
    }

    public String getNewFeatures() {
        return this.newFeatures;
    }

    public String getPkgPermiss() {
        return this.pkgPermiss;
    }

    public String getPrivacyJump() {
        return this.privacyJump;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public String getRegistrationName() {
        return registrationName;
    }

    public long getReleaseTime() {
        return this.releaseTime;
    }

    public String getRemindDesc() {
        return this.remindDesc;
    }

    public String getSensitivePermission() {
        return this.sensitivePermission;
    }

    public long getVerId() {
        return this.verId;
    }

    public String getVerName() {
        return this.verName;
    }

    /**
     * Plain setters follow; strings are stored as given, including null or empty.
     */
    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setNewFeatures(String newFeatures) {
        this.newFeatures = newFeatures;
    }

    public void setPkgPermiss(String pkgPermiss) {
        this.pkgPermiss = pkgPermiss;
    }

    public void setPrivacyJump(String privacyJump) {
        this.privacyJump = privacyJump;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public void setRegistrationName(String registrationName) {
        this.registrationName = registrationName;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setRemindDesc(String remindDesc) {
        this.remindDesc = remindDesc;
    }

    public void setSensitivePermission(String sensitivePermission) {
        this.sensitivePermission = sensitivePermission;
    }

    public void setVerId(long verId) {
        this.verId = verId;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    /**
     * Prints all fifteen own fields in declaration order, quoting strings, so a null string shows
     * as 'null'; inherited CardDto fields are left out.
     */
    public String toString() {
        return "AppBriefCardDto{appId=" + this.appId + ", releaseTime=" + this.releaseTime + ", pkgPermiss='" + this.pkgPermiss + '\'' + ", developer='" + this.developer + '\'' + ", privacyJump='" + this.privacyJump + '\'' + ", sensitivePermission='" + this.sensitivePermission + '\'' + ", verName='" + this.verName + '\'' + ", appName='" + this.appName + '\'' + ", verId=" + this.verId + ", remindDesc='" + this.remindDesc + '\'' + ", desc='" + this.desc + '\'' + ", newFeatures='" + this.newFeatures + '\'' + ", registrationCode='" + this.registrationCode + '\'' + ", registrationName='" + this.registrationName + '\'' + ", privacyType=" + this.privacyType + '}';
    }
}
