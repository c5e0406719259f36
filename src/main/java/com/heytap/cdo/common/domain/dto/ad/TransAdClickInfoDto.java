/*
 * Click entry of TransAdInfoDto: a TransAdInfoEventDto whose constructor sets the type to "click"
 * and which adds a list of click URLs.
 */
package com.heytap.cdo.common.domain.dto.ad;

import com.heytap.cdo.common.domain.dto.constants.TransAdInfoConstants;

import java.util.List;

import io.protostuff.Tag;

/**
 * Monitor data of type TRANS_ADINFO_CLICK: the URLs called when the ad is clicked.
 */
public class TransAdClickInfoDto extends TransAdInfoEventDto {
    /**
     * Tag 2, because the inherited type field holds tag 1.
     */
    @Tag(2)
    private List<String> clickUrls;

    public TransAdClickInfoDto() {
        super(TransAdInfoConstants.TRANS_ADINFO_CLICK);
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }
}
