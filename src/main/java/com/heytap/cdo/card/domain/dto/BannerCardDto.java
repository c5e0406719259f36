/*
 * Protostuff card holding banners and promoted apps. Its tags start at 101, above CardDto's 1 to
 * 3.
 */
package com.heytap.cdo.card.domain.dto;

import com.heytap.cdo.common.domain.dto.ResourceDto;

import io.protostuff.Tag;

import java.util.List;

/**
 * Banner card: its banner images and the apps it promotes (the result pages drop the banners when
 * there is no room to show them).
 */
public class BannerCardDto extends CardDto {
    /**
     * Either list is null when the server sends none. Both getters return the stored field, not a
     * copy.
     */
    @Tag(101)
    private List<BannerDto> banners;

    public List<BannerDto> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerDto> banners) {
        this.banners = banners;
    }

    @Tag(102)
    private List<ResourceDto> apps;

    public List<ResourceDto> getApps() {
        return apps;
    }

    public void setApps(List<ResourceDto> apps) {
        this.apps = apps;
    }
}
