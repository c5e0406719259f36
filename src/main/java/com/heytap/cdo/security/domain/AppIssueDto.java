/*
 * Describes the risk issues of one app for its detail page: a match value, app and version ids,
 * package name and an issue list, bound in declaration order to protostuff tags 1 to 5.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.List;

/**
 * 详情页风险说明dto
 */
public class AppIssueDto {
    /**
     * Tag numbers identify fields in the serialized form, so changing or reusing one stops data
     * written under the old numbering from reading back correctly.
     */
    @Tag(1)
    private int match;
    @Tag(2)
    private long appId;
    @Tag(3)
    private long vId;
    @Tag(4)
    private String pkg;
    @Tag(5)
    private List<IssueDto> issues;

    public long getAppId() {
        return appId;
    }

    public List<IssueDto> getIssues() {
        return issues;
    }

    public int getMatch() {
        return match;
    }

    public String getPkg() {
        return pkg;
    }

    /**
     * The lower-case v in getvId and setvId follows the field name vId; bean-style tools derive
     * property names from these method names, so renaming them can change the mapped property.
     */
    public long getvId() {
        return vId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setIssues(List<IssueDto> issues) {
        this.issues = issues;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setvId(long vId) {
        this.vId = vId;
    }

    /**
     * pkg is printed in single quotes, so a null pkg shows as 'null'.
     */
    @Override
    public String toString() {
        return "AppIssueDto{" +
                "match=" + match +
                ", appId=" + appId +
                ", vId=" + vId +
                ", pkg='" + pkg + '\'' +
                ", issues=" + issues +
                '}';
    }
}
