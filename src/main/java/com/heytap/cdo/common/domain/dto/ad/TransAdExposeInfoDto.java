/*
 * Expose entry whose constructor fixes the type to "expose". It carries the exposure-begin URLs
 * under tag 2, after the inherited tag 1.
 */
package com.heytap.cdo.common.domain.dto.ad;

import com.heytap.cdo.common.domain.dto.constants.TransAdInfoConstants;

import java.util.List;

import io.protostuff.Tag;

/**
 * Monitor data of type TRANS_ADINFO_EXPOSE: the URLs called when the ad is shown.
 */
public class TransAdExposeInfoDto extends TransAdInfoEventDto {
    /**
     * Same field name as in AdInfoDto, but this one belongs to an event entry in TransAdInfoDto's
     * list.
     */
    @Tag(2)
    private List<String> exposeBeginUrls;

    public TransAdExposeInfoDto() {
        super(TransAdInfoConstants.TRANS_ADINFO_EXPOSE);
    }

    public List<String> getExposeBeginUrls() {
        return exposeBeginUrls;
    }

    public void setExposeBeginUrls(List<String> exposeBeginUrls) {
        this.exposeBeginUrls = exposeBeginUrls;
    }
}
