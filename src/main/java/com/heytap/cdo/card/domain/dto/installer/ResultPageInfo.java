package com.heytap.cdo.card.domain.dto.installer;

import io.protostuff.Tag;

import java.util.Map;

/**
 * Result-page settings of the installer response: whether the super guard is on (the result page
 * then offers no guard dialog) and loosely typed extras for the common cards.
 */
public class ResultPageInfo {
    @Tag(1)
    private Boolean guardSwitch;

    @Tag(101)
    private Map<String, Object> ext;

    public Boolean isGuardSwitch() {
        return this.guardSwitch;
    }

    public void setGuardSwitch(Boolean guardSwitch) {
        this.guardSwitch = guardSwitch;
    }

    public Map<String, Object> getExt() {
        return this.ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "ResultPageInfo{guardSwitch=" + guardSwitch + ", ext=" + ext + '}';
    }
}
