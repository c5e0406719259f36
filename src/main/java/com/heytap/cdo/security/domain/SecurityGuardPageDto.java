/*
 * Describes one entry with a title, a description, an int sort value and an icon URL, serialized
 * by protostuff through tags 1 to 4.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

/**
 * 安全管家存入的数据
 *
 */
public class SecurityGuardPageDto {

    /**
     * Tag numbers fix each field's position in the protostuff data, so they must stay unchanged
     * and new fields need new numbers.
     */
    @Tag(1)
    private String title;

    @Tag(2)
    private String describe;

    /**
     * 排序
     */
    @Tag(3)
    private int sort;

    /**
     * 小图标
     */
    @Tag(4)
    private String iconUrl;

    public String getDescribe() {
        return describe;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * sort defaults to 0 when never set, so entries without a sort value tie with any explicitly
     * set to 0.
     */
    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public void setDescribe(final String describe) {
        this.describe = describe;
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSort(final int sort) {
        this.sort = sort;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "SecurityGuardPageDto{" +
                "title='" + title + '\'' +
                ", describe='" + describe + '\'' +
                ", sort='" + sort + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
