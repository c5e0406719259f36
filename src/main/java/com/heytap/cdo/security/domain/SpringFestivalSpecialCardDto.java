/*
 * Describes a card with a type, title, subtitle and jump URL, serialized by protostuff through
 * tags 1 to 4 and also marked Serializable for Java serialization.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * 节日活动专属卡
 *
 */
public class SpringFestivalSpecialCardDto implements Serializable {

    /**
     * card的任务类型
     */
    @Tag(1)
    private String type;

    /**
     * 标题
     */
    @Tag(2)
    private String title;

    /**
     * 副标题
     */
    @Tag(3)
    private String desc;

    /**
     * 跳转地址
     */
    @Tag(4)
    private String jumpUrl;

    /**
     * A fixed serialVersionUID keeps earlier Java-serialized cards readable as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String getDesc() {
        return desc;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setDesc(final String desc) {
        this.desc = desc;
    }

    public void setJumpUrl(final String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SpringFestivalSpecialCardDto{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                '}';
    }

    /**
     * Sets all four fields in one call, storing each argument as given, null included.
     */
    public SpringFestivalSpecialCardDto(final String type, final String title, final String desc,
            final String jumpUrl) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.jumpUrl = jumpUrl;
    }

    /**
     * Declaring the four-argument constructor removes Java's implicit no-argument one, so this
     * keeps new SpringFestivalSpecialCardDto() available to callers and to reflection-based tools.
     */
    public SpringFestivalSpecialCardDto() {
    }
}
