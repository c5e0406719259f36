/*
 * Holds an app's AI description card: app id, package, a game flag, two titles and three AiDescDto
 * sections named desc, light and update, under protostuff tags 101 to 108. Setters store and
 * getters return the given references, with no checks or defaults.
 */
package com.heytap.cdo.card.domain.dto.detail;

import com.heytap.cdo.card.domain.dto.CardDto;

import io.protostuff.Tag;

public class AiDescCardDto extends CardDto {
    @Tag(101)
    private Long appId;

    @Tag(102)
    private String pkg;

    /**
     * Boxed Boolean, so null means unset; unboxing the result of isGame() straight into a boolean
     * throws NullPointerException when it was never set.
     */
    @Tag(103)
    private Boolean isGame;

    @Tag(104)
    private String title;

    @Tag(105)
    private String extTitle;

    @Tag(106)
    private AiDescDto desc;

    @Tag(107)
    private AiDescDto light;

    @Tag(108)
    private AiDescDto update;

    public Long getAppId() {
        return appId;
    }

    public AiDescDto getDesc() {
        return desc;
    }

    public String getExtTitle() {
        return extTitle;
    }

    public AiDescDto getLight() {
        return light;
    }

    public String getPkg() {
        return pkg;
    }

    public String getTitle() {
        return title;
    }

    public AiDescDto getUpdate() {
        return update;
    }

    /**
     * JavaBeans rules allow an is-prefixed getter only for primitive boolean, so
     * introspection-based tools may not treat this method as a property getter.
     */
    public Boolean isGame() {
        return isGame;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setDesc(AiDescDto desc) {
        this.desc = desc;
    }

    public void setExtTitle(String extTitle) {
        this.extTitle = extTitle;
    }

    public void setGame(Boolean game) {
        isGame = game;
    }

    public void setLight(AiDescDto light) {
        this.light = light;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate(AiDescDto update) {
        this.update = update;
    }

    /**
     * Prints the eight own fields, calling toString on each AiDescDto; inherited CardDto fields
     * are not included.
     */
    public String toString() {
        return "AiDescCardDto{" +
                "appId=" + appId +
                ", pkg='" + pkg + '\'' +
                ", isGame=" + isGame +
                ", title='" + title + '\'' +
                ", extTitle='" + extTitle + '\'' +
                ", desc=" + desc +
                ", light=" + light +
                ", update=" + update +
                '}';
    }
}
