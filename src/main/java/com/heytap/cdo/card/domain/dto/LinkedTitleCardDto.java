/*
 * Card with title, subtitle and actionParam strings, numbered from 101 above CardDto's tags.
 * Fields that are not sent stay null.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

/**
 * Card with a title, a subtitle and a link (the trash-clean card, code 40085).
 */
public class LinkedTitleCardDto extends CardDto {
    @Tag(101)
    private String title;

    @Tag(102)
    private String subTitle;

    /**
     * Kept as the raw string the server sent; nothing in this class parses it.
     */
    @Tag(103)
    private String actionParam;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }
}
