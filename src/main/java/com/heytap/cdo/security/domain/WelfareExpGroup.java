/*
 * Pairs one experiment group id with the welfare card text shown to that group, using plain
 * getters and setters.
 */
package com.heytap.cdo.security.domain;

/**
 * 福利卡片实验组信息
 */
public class WelfareExpGroup {
    /**
     * 实验组id
     */
    private int testGroupId;

    /**
     * 福利卡片文案
     */
    private String welfareText;

    public int getTestGroupId() {
        return testGroupId;
    }

    public String getWelfareText() {
        return welfareText;
    }

    public void setTestGroupId(int testGroupId) {
        this.testGroupId = testGroupId;
    }

    public void setWelfareText(String welfareText) {
        this.welfareText = welfareText;
    }

    /**
     * The text is quoted, so a null welfareText prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "WelfareExpGroup{" +
            "testGroupId=" + testGroupId +
            ", welfareText='" + welfareText + '\'' +
            '}';
    }
}
