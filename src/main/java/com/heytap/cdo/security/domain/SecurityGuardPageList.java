/*
 * Groups a list of SecurityGuardPageDto entries with page-level values: safetyControl,
 * superGuardTest and lastUpdateTime as strings, and scanRiskInstall, blockAnimus and startHeadOff
 * as ints. Protostuff tags 1 to 7 give each field its serialized position, and the nested entries
 * are serialized with their own tags 1 to 4.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.List;

public class SecurityGuardPageList {


    /**
     * The list is stored and returned by reference and is null until set. Nothing here orders
     * entries by their sort value, so any ordering must be applied before setting it.
     */
    @Tag(1)
    private List<SecurityGuardPageDto> securityGuardPageDtoList;

    @Tag(2)
    private String safetyControl;

    @Tag(3)
    private String superGuardTest;

    /**
     * lastUpdateTime is a plain String, so no date format is checked or parsed here.
     */
    @Tag(4)
    private String lastUpdateTime;

    /**
     * These three ints default to 0 when unset, and any int value is accepted.
     */
    @Tag(5)
    private int scanRiskInstall;

    @Tag(6)
    private int blockAnimus;

    @Tag(7)
    private int startHeadOff;

    public int getBlockAnimus() {
        return blockAnimus;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getSafetyControl() {
        return safetyControl;
    }

    public int getScanRiskInstall() {
        return scanRiskInstall;
    }

    public List<SecurityGuardPageDto> getSecurityGuardPageDtoList() {
        return securityGuardPageDtoList;
    }

    public int getStartHeadOff() {
        return startHeadOff;
    }

    public String getSuperGuardTest() {
        return superGuardTest;
    }

    public void setBlockAnimus(final int blockAnimus) {
        this.blockAnimus = blockAnimus;
    }

    public void setLastUpdateTime(final String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setSafetyControl(final String safetyControl) {
        this.safetyControl = safetyControl;
    }

    public void setScanRiskInstall(final int scanRiskInstall) {
        this.scanRiskInstall = scanRiskInstall;
    }

    public void setSecurityGuardPageDtoList(
            final List<SecurityGuardPageDto> securityGuardPageDtoList) {
        this.securityGuardPageDtoList = securityGuardPageDtoList;
    }

    public void setStartHeadOff(final int startHeadOff) {
        this.startHeadOff = startHeadOff;
    }

    public void setSuperGuardTest(final String superGuardTest) {
        this.superGuardTest = superGuardTest;
    }

    @Override
    public String toString() {
        return "SecurityGuardPageList{" +
                "securityGuardPageDtoList=" + securityGuardPageDtoList +
                ", safetyControl='" + safetyControl + '\'' +
                ", superGuardTest='" + superGuardTest + '\'' +
                ", lastUpdateTime='" + lastUpdateTime + '\'' +
                ", scanRiskInstall=" + scanRiskInstall +
                ", blockAnimus=" + blockAnimus +
                ", startHeadOff=" + startHeadOff +
                '}';
    }
}
