/*
 * Result-page settings from the installer reply: the guard switch, the show interval and show cap
 * for the guard dialog, and an untyped ext map. They use protostuff tags 1 to 3 and 101.
 */
package com.heytap.cdo.card.domain.dto.installer;

import io.protostuff.Tag;

import java.util.Map;

/**
 * Result-page settings of the installer response: whether the super guard is on (the result page
 * then offers no guard dialog) and loosely typed extras for the common cards.
 */
public class ResultPageInfo {
    /**
     * A boxed Boolean, so it stays null when the server omits it, and unboxing isGuardSwitch()
     * needs a null check first.
     */
    @Tag(1)
    private Boolean guardSwitch;

    /** the guard dialog may show again this many days after it last showed */
    @Tag(2)
    private int guardDays;

    /** how many times the guard dialog may show */
    @Tag(3)
    private int guardPuTimes;

    /**
     * Values are Objects of whatever type deserialization produced, so readers cast per key.
     */
    @Tag(101)
    private Map<String, Object> ext;

    public Boolean isGuardSwitch() {
        return this.guardSwitch;
    }

    public void setGuardSwitch(Boolean guardSwitch) {
        this.guardSwitch = guardSwitch;
    }

    /**
     * 0 when the server omits tag 2, as with guardPuTimes for tag 3.
     */
    public int getGuardDays() {
        return this.guardDays;
    }

    public void setGuardDays(int guardDays) {
        this.guardDays = guardDays;
    }

    public int getGuardPuTimes() {
        return this.guardPuTimes;
    }

    public void setGuardPuTimes(int guardPuTimes) {
        this.guardPuTimes = guardPuTimes;
    }

    public Map<String, Object> getExt() {
        return this.ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // guardDays and guardPuTimes are left out of this text.
        return "ResultPageInfo{guardSwitch=" + guardSwitch + ", ext=" + ext + '}';
    }
}
