/*
 * Groups installer-side data: result page info under tag 1, self-update info under tag 2, and an
 * open map of extras under tag 101. Each accessor stores or returns its reference unchanged.
 */
package com.heytap.cdo.card.domain.dto.installer;

import io.protostuff.Tag;

import java.util.Map;

public class InstallerInfoDto {
    @Tag(1)
    private ResultPageInfo resultPageInfo;

    /**
     * Package-private rather than private, so code in this package can read or assign it directly
     * without the accessors.
     */
    @Tag(2)
    SelfUpdateInfoDto selfUpdateInfoDto;

    /**
     * Values are typed Object, so a reader must check each value's type before casting.
     */
    @Tag(101)
    private Map<String, Object> ext;

    public Map<String, Object> getExt() {
        return this.ext;
    }

    public ResultPageInfo getResultPageInfo() {
        return this.resultPageInfo;
    }

    public SelfUpdateInfoDto getSelfUpdateInfoDto() {
        return this.selfUpdateInfoDto;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public void setResultPageInfo(ResultPageInfo resultPageInfo) {
        this.resultPageInfo = resultPageInfo;
    }

    public void setSelfUpdateInfoDto(SelfUpdateInfoDto selfUpdateInfoDto) {
        this.selfUpdateInfoDto = selfUpdateInfoDto;
    }

    /**
     * Prints the nested objects through their own toString methods.
     */
    public String toString() {
        return "InstallerInfoDto{resultPageInfo=" + this.resultPageInfo + ", selfUpdateInfoDto=" + this.selfUpdateInfoDto + ", ext=" + this.ext + '}';
    }
}
