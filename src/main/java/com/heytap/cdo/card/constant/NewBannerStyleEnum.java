/*
 * Defines two banner card styles, each pairing an Integer type code, 1 or 2, with a description.
 */
package com.heytap.cdo.card.constant;

/**
 * 新版banner卡样式
 */
public enum NewBannerStyleEnum {

    /**
     *  纯图样式
     */
    IMAGE_STYLE(1, "纯图样式"),

    /**
     *  图片+资源外显
     */
    IMAGE_RESOURCE_STYLE(2, "图片+资源外显")
    ;

    private Integer type;
    private String desc;

    NewBannerStyleEnum(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    //getter
    public String getDesc() {
        return desc;
    }
    public Integer getType() {
        return type;
    }

    /**
     * Prints e.g. NewBannerStyleEnum{type=1, desc='纯图样式'} instead of the constant name; use name()
     * to get IMAGE_STYLE.
     */
    @Override
    public String toString() {
        return "NewBannerStyleEnum{" + "type=" + type + ", desc='" + desc + '\'' + '}';
    }
}
