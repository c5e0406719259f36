/*
 * Lists the app info modules, each with a numeric code and a Chinese label; getModule maps a code
 * back to its constant.
 */
package com.heytap.cdo.security.domain.customapp;

public enum CustomAppModule {
    ALL(0, "所有信息"),
    BASE(1, "基础信息"),
    BEAUTY(2, "至美信息"),
    SECURITY(3, "安全信息"),
    APPTAG(4, "标签信息"),
    THEME(5, "主题信息"),
    ADSLOT(6, "宣传信息"),
    DEVELOPER(7, "开发者信息"),
    FEATURE(8, "特征信息"),
    REALM(9, "新服信息"),
    PREVIEW(10, "预览信息"),
    /**
     * Codes jump from 10 to 31, so any code from 11 to 30 maps to no module.
     */
    CATEGORY(31, "分类信息");

    int code;
    String name;

    CustomAppModule(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 根据 code 获取 module，未找到时返回 null
     */
    public static CustomAppModule getModule(int code) {
        // Scans values() in declaration order, which copies the array on each call; with twelve
        // constants the cost stays small.
        for(CustomAppModule module : CustomAppModule.values()) {
            if(module.code == code) {
                return module;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
