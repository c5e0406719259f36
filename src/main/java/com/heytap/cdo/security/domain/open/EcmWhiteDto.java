/*
 * Carries a package list with an int version and interval time, each marked with a protostuff @Tag
 * number so the object is serialized by field number.
 */
package com.heytap.cdo.security.domain.open;

import io.protostuff.Tag;

import java.util.List;

public class EcmWhiteDto {

    /**
     * Tags 1 to 3 identify the fields in serialized data; renumbering or reusing one breaks
     * reading data written with the old numbers.
     */
    @Tag(1)
    private List<String> pkgList;
    @Tag(2)
    private int version;
    @Tag(3)
    private int intervalTime;

    /**
     * @return intervalTime
     */
    public int getIntervalTime() {
        return intervalTime;
    }

    /**
     * 设置intervalTime
     *
     * @param intervalTime intervalTime
     */
    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * @return pkgList
     */
    public List<String> getPkgList() {
        return pkgList;
    }

    /**
     * 设置pkgList
     *
     * @param pkgList pkgList
     */
    public void setPkgList(List<String> pkgList) {
        this.pkgList = pkgList;
    }

    /**
     * @return version
     */
    public int getVersion() {
        // No unit or range is enforced for version or intervalTime here; both default to 0.
        return version;
    }

    /**
     * 设置version
     *
     * @param version version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "EcmWhiteDto{" +
                "pkgList=" + pkgList +
                ", version=" + version +
                ", intervalTime=" + intervalTime +
                '}';
    }
}
