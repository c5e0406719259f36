/*
 * Card data object carrying a list of InstantDto entries and a title, serialised with protostuff
 * tags 101 and 102 beside the fields inherited from CardDto.
 */
package com.heytap.cdo.card.domain.dto;

import com.heytap.cdo.common.domain.dto.InstantDto;

import io.protostuff.Tag;

import java.util.List;

/**
 * description: 快应用卡片Dto
 */
public class InstantListCardDto extends CardDto {

    @Tag(101)
    private List<InstantDto> instants;

    @Tag(102)
    private String title;

    /**
     * Leaves both the list and the title null.
     */
    public InstantListCardDto() {
    }

    public List<InstantDto> getInstants() {
        return instants;
    }

    public String getTitle() {
        return title;
    }

    public void setInstants(List<InstantDto> instants) {
        this.instants = instants;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "InstantListCardDto{" +
                "instants=" + instants +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Sets only the list; title stays null until setTitle is called.
     */
    public InstantListCardDto(List<InstantDto> instants) {
        this.instants = instants;
    }
}
