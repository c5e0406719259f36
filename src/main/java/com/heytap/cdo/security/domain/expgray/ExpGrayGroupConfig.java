/*
 * One group entry of an experiment gray config: a gray id, a group id and a string value, with
 * plain accessors.
 */
package com.heytap.cdo.security.domain.expgray;

public class ExpGrayGroupConfig {
    private int grayId;
    private int groupId;
    private String value;

    public int getGrayId() {
        return grayId;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * A raw string that may be null; any parsing into numbers or flags is left to callers.
     */
    public String getValue() {
        return value;
    }

    public void setGrayId(int grayId) {
        this.grayId = grayId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ExpGrayGroupConfig{" +
            "grayId=" + grayId +
            ", groupId=" + groupId +
            ", value='" + value + '\'' +
            '}';
    }
}
