/*
 * Describes one poster: image URL, gradient head and tail colours, app id, size, and an extMap of
 * strings, all protostuff-tagged. Six colour properties have no field of their own and live in
 * extMap under fixed keys. Their getters return null when the map or the key is missing. Their
 * setters create a HashMap on first use and then put the key. setExtMap swaps the whole map, so
 * colour entries set earlier are lost.
 */
package com.heytap.cdo.card.domain.dto.node;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * description: 海报信息
 */
public class NodeActivityPosterDto {

    /**
     * 图片Url
     */
    @Tag(1)
    private String imgUrl;
    /**
     * 图片渐变头色值
     */
    @Tag(2)
    private String imgHeadColor;
    /**
     * 图片渐变尾色值
     */
    @Tag(3)
    private String imgTailColor;

    /**
     * 应用Id
     */
    @Tag(4)
    private Long appId;

    /**
     * 图片宽度
     */
    @Tag(5)
    private Integer imgWidth;

    /**
     * 图片高度
     */
    @Tag(6)
    private Integer imgHigh;

    /**
     * 扩展字段
     */
    @Tag(7)
    private Map<String, String> extMap;

    public Long getAppId() {
        return appId;
    }

    /**
     * Returns null both when extMap is null and when the key is absent, so a caller cannot tell
     * the two apart.
     */
    public String getButtonTextColor() {
        return extMap == null ? null : extMap.get("buttonTextColor");
    }

    public Map<String, String> getExtMap() {
        return extMap;
    }

    public String getGradientColor() {
        return extMap == null ? null : extMap.get("gradientColor");
    }

    public String getImgHeadColor() {
        return imgHeadColor;
    }

    /**
     * Width and height are boxed and unchecked, so null or negative values pass through.
     */
    public Integer getImgHigh() {
        return imgHigh;
    }

    public String getImgTailColor() {
        return imgTailColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getImgWidth() {
        return imgWidth;
    }

    public String getPanelBgColor() {
        return extMap == null ? null : extMap.get("panelBgColor");
    }

    public String getPanelCloseButtonColor() {
        return extMap == null ? null : extMap.get("panelCloseButtonColor");
    }

    public String getPanelTextColor() {
        return extMap == null ? null : extMap.get("panelTextColor");
    }

    public String getTextColor() {
        return extMap == null ? null : extMap.get("textColor");
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * Unlike the panel setters, this stores null too. On a fresh poster, setButtonTextColor(null)
     * leaves extMap as {buttonTextColor=null}, and toString shows that entry.
     */
    public void setButtonTextColor(String value) {
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("buttonTextColor", value);
    }

    /**
     * The given map is kept and later mutated by the colour setters, so a map that rejects put
     * makes them throw.
     */
    public void setExtMap(Map<String, String> extMap) {
        this.extMap = extMap;
    }

    public void setGradientColor(String value) {
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("gradientColor", value);
    }

    public void setImgHeadColor(String imgHeadColor) {
        this.imgHeadColor = imgHeadColor;
    }

    public void setImgHigh(Integer imgHigh) {
        this.imgHigh = imgHigh;
    }

    public void setImgTailColor(String imgTailColor) {
        this.imgTailColor = imgTailColor;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgWidth(Integer imgWidth) {
        this.imgWidth = imgWidth;
    }

    /**
     * A null value returns early: no map is created and any earlier panelBgColor stays. For
     * example, setting "#fff" and then null still reads "#fff".
     */
    public void setPanelBgColor(String value) {
        if (value == null) return;
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("panelBgColor", value);
    }

    public void setPanelCloseButtonColor(String value) {
        if (value == null) return;
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("panelCloseButtonColor", value);
    }

    public void setPanelTextColor(String value) {
        if (value == null) return;
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("panelTextColor", value);
    }

    public void setTextColor(String value) {
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("textColor", value);
    }

    @Override
    public String toString() {
        // extMap prints through Map.toString, e.g. extMap={textColor=#000}, or extMap=null when
        // unset.
        return "NodeActivityPosterDto{" +
                "imgUrl='" + imgUrl + '\'' +
                ", imgHeadColor='" + imgHeadColor + '\'' +
                ", imgTailColor='" + imgTailColor + '\'' +
                ", appId=" + appId +
                ", imgWidth=" + imgWidth +
                ", imgHigh=" + imgHigh +
                ", extMap=" + extMap +
                '}';
    }
}
