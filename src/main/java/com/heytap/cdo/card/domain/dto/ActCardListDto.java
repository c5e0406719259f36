/*
 * Extends ActCardDto with a list of ActDto entries and a title, numbered 110 and 111 for
 * protostuff.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.List;

public class ActCardListDto extends ActCardDto {
    @Tag(110)
    private List<ActDto> actList;
    /**
     * The field name starts with a capital T, while the accessors below use getTitle and setTitle
     * and toString prints it as Title.
     */
    @Tag(111)
    private String Title;

    public List<ActDto> getActList() {
        return actList;
    }

    public String getTitle() {
        return Title;
    }

    public void setActList(List<ActDto> actList) {
        this.actList = actList;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    @Override
    public String toString() {
        return "ActCardListDto{"
                + "actList=" + actList
                + ", Title='" + Title + '\''
                + '}';
    }
}
