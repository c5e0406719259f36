/*
 * Card with a title and a list of app resources, serialized by protostuff. Its own fields are
 * numbered from 101, clear of CardDto's tags 1 to 3.
 */
package com.heytap.cdo.card.domain.dto;

import com.heytap.cdo.common.domain.dto.ResourceDto;

import io.protostuff.Tag;

import java.util.List;

/**
 * Card listing recommended apps under a title.
 */
public class AppListCardDto extends CardDto {
    @Tag(101)
    private String title;

    /**
     * Stays null when the reply carries no apps.
     */
    @Tag(102)
    private List<ResourceDto> apps;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ResourceDto> getApps() {
        return apps;
    }

    public void setApps(List<ResourceDto> apps) {
        this.apps = apps;
    }
}
