package com.heytap.cdo.common.domain.dto.ad;

import io.protostuff.Tag;

import java.util.List;

/**
 * The ad data of a resource: ad id, position, content and the monitor urls to call on exposure
 * and on click.
 */
public class AdInfoDto {
    @Tag(1)
    private int adId;

    @Tag(2)
    private String adPos;

    @Tag(3)
    private String adContent;

    @Tag(4)
    private List<String> exposeBeginUrls;

    /** Filled on the client from a banner's click monitor list, so it is not part of the message. */
    private transient List<String> clickUrls;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getAdPos() {
        return adPos;
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public List<String> getExposeBeginUrls() {
        return exposeBeginUrls;
    }

    public void setExposeBeginUrls(List<String> exposeBeginUrls) {
        this.exposeBeginUrls = exposeBeginUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    @Override
    public String toString() {
        return "AdInfoDto{adId=" + adId + ", adPos='" + adPos + '\'' + ", adContent='" + adContent + '\'' + ", exposeBeginUrls=" + exposeBeginUrls + ", clickUrls=" + clickUrls + '}';
    }
}
