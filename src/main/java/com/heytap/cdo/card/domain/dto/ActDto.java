/*
 * Holds one Act entry as a protostuff-tagged DTO on top of AbstractResourceDto: ids, text, URLs, a
 * time range, tags, a string-to-string stat map and a colour object. Getters and setters read and
 * write the fields directly with no checks or copies. toString prints the fields declared here.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

public class ActDto extends AbstractResourceDto {
    /**
     * Tags 1 to 16 fix each field's protostuff field number; renumbering or reusing one breaks
     * reading data written with the old numbers.
     */
    @Tag(1)
    private long id;
    @Tag(2)
    private String name;
    @Tag(3)
    private int type;
    @Tag(4)
    private int structure;
    @Tag(5)
    private String detailUrl;
    @Tag(6)
    private String icon;
    @Tag(7)
    private String shortDesc;
    /**
     * Primitive long, so an unset start time reads as 0 rather than null; the same holds for
     * endTime and appId.
     */
    @Tag(8)
    private long startTime;
    @Tag(9)
    private long endTime;
    @Tag(10)
    private String posterImage;
    @Tag(11)
    private long appId;
    @Tag(12)
    private String content;
    @Tag(13)
    private List<String> tags;
    /**
     * Held as an int rather than a boolean, so any integer can be stored; it defaults to 0.
     */
    @Tag(14)
    private int isVip;
    @Tag(15)
    private Map<String, String> stat;
    @Tag(16)
    private CommonColorDto commonColorDto;

    public long getAppId() {
        return appId;
    }

    public CommonColorDto getCommonColorDto() {
        return commonColorDto;
    }

    public String getContent() {
        return content;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getName() {
        return name;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns the stored map itself, so changes a caller makes show up in this DTO; it is null
     * until setStat is called.
     */
    public Map<String, String> getStat() {
        return stat;
    }

    public int getStructure() {
        return structure;
    }

    /**
     * Returns the stored list itself; a caller adding or removing tags changes this DTO.
     */
    public List<String> getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setCommonColorDto(CommonColorDto commonColorDto) {
        this.commonColorDto = commonColorDto;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Keeps the caller's map reference rather than a copy.
     */
    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public void setStructure(int structure) {
        this.structure = structure;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints only the sixteen fields declared in this class, not those inherited from
     * AbstractResourceDto; nested values go through string concatenation, so null ones appear as
     * null.
     */
    @Override
    public String toString() {
        return "ActDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", structure=" + structure +
                ", detailUrl='" + detailUrl + '\'' +
                ", icon='" + icon + '\'' +
                ", shortDesc='" + shortDesc + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", posterImage='" + posterImage + '\'' +
                ", appId=" + appId +
                ", content='" + content + '\'' +
                ", tags=" + tags +
                ", isVip=" + isVip +
                ", stat=" + stat +
                ", commonColorDto=" + commonColorDto +
                '}';
    }
}
