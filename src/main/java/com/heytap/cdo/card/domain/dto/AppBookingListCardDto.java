/*
 * Extends CardDto with a title, a description, a list of ResourceBookingDto apps and a BannerDto,
 * tagged 101 to 104 for protostuff.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.List;

public class AppBookingListCardDto extends CardDto {
    /**
     * Tag numbers, not field order, identify these fields in serialized form.
     */
    @Tag(101)
    private String title;
    @Tag(102)
    private String desc;
    @Tag(103)
    private List<ResourceBookingDto> apps;
    @Tag(104)
    private BannerDto banner;

    /**
     * Returns the stored list itself, so changes made through it reach this DTO.
     */
    public List<ResourceBookingDto> getApps() {
        return apps;
    }

    public BannerDto getBanner() {
        return banner;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public void setApps(List<ResourceBookingDto> apps) {
        this.apps = apps;
    }

    public void setBanner(BannerDto banner) {
        this.banner = banner;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints only the four fields declared here; CardDto's fields are left out.
     */
    @Override
    public String toString() {
        return "AppBookingListCardDto{"
                + "title='" + title + '\''
                + ", desc='" + desc + '\''
                + ", apps=" + apps
                + ", banner=" + banner
                + '}';
    }
}
