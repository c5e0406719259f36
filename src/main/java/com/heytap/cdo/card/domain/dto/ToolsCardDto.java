/*
 * Carries a tool card's title, description and list of tool items as a protostuff-serializable
 * object extending CardDto. The setters store values and the getters return them, with no checks
 * or logic in between.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.List;

public class ToolsCardDto extends CardDto {
    /**
     * 工具卡标题
     */
    @Tag(101)
    private String title;

    /**
     * 工具卡描述
     */
    @Tag(102)
    private String desc;

    /**
     * 工具卡可展示项
     */
    @Tag(103)
    private List<ToolItemDto> toolItems;

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public List<ToolItemDto> getToolItems() {
        return toolItems;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolItems(List<ToolItemDto> toolItems) {
        this.toolItems = toolItems;
    }

    /**
     * Prints only the fields declared here, not the inherited CardDto ones; a null title or desc
     * prints as null inside quotes.
     */
    @Override
    public String toString() {
        return "ToolsCardDto{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", toolItems=" + toolItems +
                '}';
    }
}
