/*
 * Extends CardDto with the data for a single-app card: title, description, a ResourceDto, visual
 * settings such as animated background, button colour, image and CommonColorDto, delay and
 * exposure frequency as Integers, two Dates and a feedback switch. Each field carries a protostuff
 * tag from 101 to 112 and is read and written through plain accessors.
 */
package com.heytap.cdo.card.domain.dto;

import com.heytap.cdo.common.domain.dto.ResourceDto;

import io.protostuff.Tag;

import java.util.Date;

public class AppCardDto extends CardDto {
    @Tag(101)
    private String title;

    @Tag(102)
    private String desc;

    @Tag(103)
    private ResourceDto app;

    /**
     * 卡片动效背景
     */
    @Tag(104)
    private String cardAnimBg;

    /**
     * Tag 111 sits between 104 and 105 in source order; protostuff uses the tag number, so this
     * position does not change the serialized form.
     */
    @Tag(111)
    private CommonColorDto commonColorDto;

    /**
     * 下载按钮颜色
     */
    @Tag(105)
    private String downButtonColor;

    /**
     * 图片展示
     */
    @Tag(106)
    private String imageUrl;

    /**
     * Boxed Integer, so it can be null; unboxing a null value into an int throws
     * NullPointerException.
     */
    @Tag(107)
    private Integer delaySeconds;

    @Tag(108)
    private Integer exposeFrequency;

    /**
     * Getters return the stored Date object, which is mutable, so callers that change it alter
     * this DTO.
     */
    @Tag(109)
    private Date effectiveDate;

    @Tag(110)
    private Date invalidDate;

    /**
     * Primitive boolean that defaults to false; its getter follows the isShowFeedback naming.
     */
    @Tag(112)
    private boolean showFeedback;

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

    public CommonColorDto getCommonColorDto() {
        return commonColorDto;
    }

    public void setCommonColorDto(CommonColorDto commonColorDto) {
        this.commonColorDto = commonColorDto;
    }

    public ResourceDto getApp() {
        return app;
    }

    public String getCardAnimBg() {
        return cardAnimBg;
    }

    public void setCardAnimBg(String cardAnimBg) {
        this.cardAnimBg = cardAnimBg;
    }

    public Integer getDelaySeconds() {
        return delaySeconds;
    }

    public void setDelaySeconds(Integer delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownButtonColor() {
        return downButtonColor;
    }

    public void setDownButtonColor(String downButtonColor) {
        this.downButtonColor = downButtonColor;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Integer getExposeFrequency() {
        return exposeFrequency;
    }

    public void setExposeFrequency(Integer exposeFrequency) {
        this.exposeFrequency = exposeFrequency;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    public String getTitle() {
        return title;
    }

    public void setApp(ResourceDto app) {
        this.app = app;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
