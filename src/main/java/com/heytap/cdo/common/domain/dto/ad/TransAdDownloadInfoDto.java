/*
 * Download entry whose constructor presets the type to "download". It adds download URLs under tag
 * 2, after the base class's tag 1.
 */
package com.heytap.cdo.common.domain.dto.ad;

import com.heytap.cdo.common.domain.dto.constants.TransAdInfoConstants;

import java.util.List;

import io.protostuff.Tag;

/**
 * Monitor data of type TRANS_ADINFO_DOWNLOAD: the URLs called when the ad's app is downloaded.
 */
public class TransAdDownloadInfoDto extends TransAdInfoEventDto {
    @Tag(2)
    private List<String> downLoadUrls;

    /**
     * Instances built in code get their type here; setType can still change it afterwards.
     */
    public TransAdDownloadInfoDto() {
        super(TransAdInfoConstants.TRANS_ADINFO_DOWNLOAD);
    }

    public List<String> getDownLoadUrls() {
        return downLoadUrls;
    }

    public void setDownLoadUrls(List<String> downLoadUrls) {
        this.downLoadUrls = downLoadUrls;
    }
}
