/*
 * Open entry whose constructor passes TRANS_ADINFO_OPEN up as its type. Its one field is tag 2,
 * because the base class owns tag 1.
 */
package com.heytap.cdo.common.domain.dto.ad;

import com.heytap.cdo.common.domain.dto.constants.TransAdInfoConstants;

import java.util.List;

import io.protostuff.Tag;

/**
 * Monitor data of type TRANS_ADINFO_OPEN: the URLs called when the ad's app is opened.
 */
public class TransAdOpenInfoDto extends TransAdInfoEventDto {
    /**
     * Null until it is set or read from the wire.
     */
    @Tag(2)
    private List<String> openUrls;

    public TransAdOpenInfoDto() {
        super(TransAdInfoConstants.TRANS_ADINFO_OPEN);
    }

    public List<String> getOpenUrls() {
        return openUrls;
    }

    public void setOpenUrls(List<String> openUrls) {
        this.openUrls = openUrls;
    }
}
