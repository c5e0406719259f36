/*
 * Holds card colours keyed by ColorEnum key strings: putColor validates the key against ColorEnum
 * before storing, and getColorByKey turns a missing entry into an empty string.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义卡片色值获取工具类
 */
public class CommonColorDto {
    private static final String EMPTY = "";

    @Tag(1)
    private Map<String ,String > colorMap = new HashMap<>();

    /**
     * Linear scan over all constants; a null key matches none and is rejected too, with the key
     * itself as the exception message.
     */
    private void checkColorKey(String colorKey) {
        boolean equal = false;
        for (ColorEnum colorEnum: ColorEnum.values()) {
            if(colorEnum.getColorKey().equals(colorKey)) {
                equal = true;
                break;
            }
        }
        if(!equal){
            throw new UnsupportedOperationException(colorKey);
        }
    }

    public String getColorByKey(String key) {
        // A key that is absent and a key mapped to null both return the empty string, so callers
        // cannot tell the two apart.
        return  colorMap.get(key) == null ? EMPTY : colorMap.get(key);
    }

    public Map<String, String> getColorMap() {
        return colorMap;
    }

    public void putColor(String key,String color) {
        checkColorKey(key);
        colorMap.put(key,color);
    }

    public void setColorMap(Map<String, String> colorMap) {
        this.colorMap = colorMap;
    }

    @Override
    public String toString() {
        return "CommonColorDto{" +
                "colorMap=" + colorMap +
                '}';
    }
}
