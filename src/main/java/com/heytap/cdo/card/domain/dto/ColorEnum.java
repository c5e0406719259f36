/*
 * Lists the fixed set of colour keys a card may carry; each constant wraps one key string, and
 * CommonColorDto.putColor accepts a colour only when its key equals one of these strings.
 */
package com.heytap.cdo.card.domain.dto;

/**
 * 卡片颜色Key枚举类
 *
 */
public enum ColorEnum {
    VIDEO_BOTTOM_COLOR_KEY("videoBottomColor"), // 视频底部背景help组件底色
    VIDEO_BUTTON_COLOR_KEY("videoButtonColor"),
    VIDEO_BUTTON_TEXT_COLOR_KEY("buttonTextColor"),
    VIDEO_COVER_MAX_COLOR_KEY("coverMaxColor"), // 视频封面主色
    BOTTOM_RAIL_COLOR_KEY("bottomRailColor"),
    RAIL_BUTTON_COLOR_KEY("railButtonColor"),
    BUTTON_BG_COLOR_KEY("buttonBgColor"),
    INSTALL_BUTTON_COLOR("installButtonColor"),
    HEADER_BACK_GROUP_COLOR("headerBackgroundColor"),
    INSTALL_FONT_COLOR("installFontColor"),
    NIGHT_INSTALL_FONT_COLOR("nightInstallFontColor"),
    DISCUSS_BUTTON_COLOR("discussButtonColor"),
    BACK_INSTALL_BUTTON_COLOR("blackInstallButtonColor"),
    /*卡片的背景色*/
    BG_COLOR("bgColor"),
    /*渐变色*/
    GRADIENT_COLOR("gradientColor"),
    /*底部浮层颜色*/
    MASK_BG_COLOR("maskBgColor");

    /**
     * Compared with equals during CommonColorDto's key check, so the exact spelling and case here
     * decide which keys are accepted.
     */
    private String colorKey;

    private ColorEnum(String key){
        colorKey = key;
    }

    public String getColorKey() {
        return colorKey;
    }

    /**
     * Enum constants are shared single instances, so this changes the key for every holder of the
     * constant.
     */
    public void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    @Override
    public String toString() {
        return "ColorEnum{" +
                "colorKey='" + colorKey + '\'' +
                '}';
    }
}
