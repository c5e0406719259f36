/*
 * Carries one node-style activity event as a protostuff bean: the event and activity ids, two time
 * windows, media URLs, colours, jump targets, a stat map and a list of NodeActivityPosterDto
 * posters. The @Tag numbers 1 to 27 identify each field in serialized form, so renumbering a tag
 * breaks reading data already written with the old numbers. The getters and setters only read and
 * write fields, with no validation, defaults or copying. toString prints every field in tag order.
 */
package com.heytap.cdo.card.domain.dto.node;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

/**
 * description: 节点式活动挂件信息
 */
public class NodeActivityEventDto {
    /**
     * 活动id
     */
    @Tag(1)
    private Long nodeActivityId;
    /**
     * 物料id
     */
    @Tag(2)
    private Long nodeActivityMaterialId;
    /**
     * 业务来源
     */
    @Tag(3)
    private Integer nodeActivitySource;
    /**
     * 活动的生效时间
     */
    @Tag(4)
    private Long activityStartTime;
    /**
     * 活动的结束时间
     */
    @Tag(5)
    private Long activityEndTime;
    /**
     * 事件生效开始时间
     */
    @Tag(6)
    private Long startTime;
    /**
     * 事件生效结束时间
     */
    @Tag(7)
    private Long endTime;
    /**
     * 事件枚举
     */
    @Tag(8)
    private Integer event;
    /**
     * 图片Url
     */
    @Tag(9)
    private String imgUrl;
    /**
     * 视频Url
     */
    @Tag(10)
    private String videoUrl;
    /**
     * 节点式活动名称
     */
    @Tag(11)
    private String nodeActivityName;
    /**
     * 节点式活动tag
     */
    @Tag(12)
    private String nodeActivityTag;
    /**
     * 节点式活动描述
     */
    @Tag(13)
    private String nodeActivityDesc;
    /**
     * 节点式活动内容
     */
    @Tag(14)
    private String nodeActivityContent;
    /**
     * 蒙层背景色
     */
    @Tag(15)
    private String maskBgColor;

    /**
     * 按钮背景色
     */
    @Tag(16)
    private String buttonBgColor;

    /**
     * 海报信息
     */
    @Tag(17)
    private List<NodeActivityPosterDto> posters;

    /**
     * 海报落地页Url
     */
    @Tag(18)
    private String posterJumpUrl;

    /**
     * 视频背景色
     */
    @Tag(19)
    private String videoBgColor;
    /**
     * 视频封面图
     */
    @Tag(20)
    private String videoCoverUrl;

    /**
     * 节点对应的actionParam
     */
    @Tag(21)
    private String actionParam;

    /**
     * 跳转类型
     */
    @Tag(22)
    private String metaType;

    /**
     * H5跳转URL
     */
    @Tag(23)
    private String h5Link;

    /**
     * DeepLinkUrl跳转
     */
    @Tag(24)
    private String dpLink;

    /**
     * 埋点信息
     */
    @Tag(25)
    private Map<String, String> stat;

    /**
     * 卡片类型
     */
    @Tag(26)
    private String snippetType;

    /**
     * 片段卡片的 url
     */
    @Tag(27)
    private String snippetUrl;

    /**
     * Returns actionParam exactly as set; along with metaType, h5Link and dpLink it is only stored
     * here, and this class never picks one jump target over another.
     */
    public String getActionParam() {
        return actionParam;
    }

    /**
     * The activity window (activityStartTime, activityEndTime) is kept apart from the event window
     * (startTime, endTime); nothing here checks that a start precedes its end, and any of the four
     * is null until set.
     */
    public Long getActivityEndTime() {
        return activityEndTime;
    }

    public Long getActivityStartTime() {
        return activityStartTime;
    }

    public String getButtonBgColor() {
        return buttonBgColor;
    }

    public String getDpLink() {
        return dpLink;
    }

    public Long getEndTime() {
        return endTime;
    }

    /**
     * event is a raw Integer, so any value or null passes through, and no enum lookup happens in
     * this class.
     */
    public Integer getEvent() {
        return event;
    }

    public String getH5Link() {
        return h5Link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMaskBgColor() {
        return maskBgColor;
    }

    public String getMetaType() {
        return metaType;
    }

    public String getNodeActivityContent() {
        return nodeActivityContent;
    }

    public String getNodeActivityDesc() {
        return nodeActivityDesc;
    }

    /**
     * Ids are boxed Longs that stay null until set, so unboxing one to long at the caller throws
     * NullPointerException.
     */
    public Long getNodeActivityId() {
        return nodeActivityId;
    }

    public Long getNodeActivityMaterialId() {
        return nodeActivityMaterialId;
    }

    public String getNodeActivityName() {
        return nodeActivityName;
    }

    public Integer getNodeActivitySource() {
        return nodeActivitySource;
    }

    public String getNodeActivityTag() {
        return nodeActivityTag;
    }

    public String getPosterJumpUrl() {
        return posterJumpUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing posters through it changes
     * this DTO; null when never set.
     */
    public List<NodeActivityPosterDto> getPosters() {
        return posters;
    }

    public String getSnippetType() {
        return snippetType;
    }

    public String getSnippetUrl() {
        return snippetUrl;
    }

    public Long getStartTime() {
        return startTime;
    }

    /**
     * Hands out the live stat map, so edits made through it show up in this DTO's serialized form
     * and toString.
     */
    public Map<String, String> getStat() {
        return stat;
    }

    public String getVideoBgColor() {
        return videoBgColor;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    /**
     * Like every setter in this class, this stores the argument unchanged, null included, with no
     * range or ordering check against the other time fields.
     */
    public void setActivityEndTime(Long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setActivityStartTime(Long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setButtonBgColor(String buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    public void setDpLink(String dpLink) {
        this.dpLink = dpLink;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setEvent(Integer event) {
        this.event = event;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMaskBgColor(String maskBgColor) {
        this.maskBgColor = maskBgColor;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public void setNodeActivityContent(String nodeActivityContent) {
        this.nodeActivityContent = nodeActivityContent;
    }

    public void setNodeActivityDesc(String nodeActivityDesc) {
        this.nodeActivityDesc = nodeActivityDesc;
    }

    public void setNodeActivityId(Long nodeActivityId) {
        this.nodeActivityId = nodeActivityId;
    }

    public void setNodeActivityMaterialId(Long nodeActivityMaterialId) {
        this.nodeActivityMaterialId = nodeActivityMaterialId;
    }

    public void setNodeActivityName(String nodeActivityName) {
        this.nodeActivityName = nodeActivityName;
    }

    public void setNodeActivitySource(Integer nodeActivitySource) {
        this.nodeActivitySource = nodeActivitySource;
    }

    public void setNodeActivityTag(String nodeActivityTag) {
        this.nodeActivityTag = nodeActivityTag;
    }

    public void setPosterJumpUrl(String posterJumpUrl) {
        this.posterJumpUrl = posterJumpUrl;
    }

    /**
     * The caller's list is kept by reference, so later edits to that list also change what this
     * DTO serializes and prints.
     */
    public void setPosters(List<NodeActivityPosterDto> posters) {
        this.posters = posters;
    }

    public void setSnippetType(String snippetType) {
        this.snippetType = snippetType;
    }

    public void setSnippetUrl(String snippetUrl) {
        this.snippetUrl = snippetUrl;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    /**
     * Stores the caller's map by reference, with the same sharing as setPosters.
     */
    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public void setVideoBgColor(String videoBgColor) {
        this.videoBgColor = videoBgColor;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Builds the text in tag order. String fields are wrapped in single quotes, so null prints
        // as 'null' and an empty string as ''. Numbers, posters and stat print unquoted. Each
        // poster renders through NodeActivityPosterDto.toString, e.g.
        // posters=[NodeActivityPosterDto{imgUrl='a', ...}].
        return "NodeActivityEventDto{" +
                "nodeActivityId=" + nodeActivityId +
                ", nodeActivityMaterialId=" + nodeActivityMaterialId +
                ", nodeActivitySource=" + nodeActivitySource +
                ", activityStartTime=" + activityStartTime +
                ", activityEndTime=" + activityEndTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", event=" + event +
                ", imgUrl='" + imgUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", nodeActivityName='" + nodeActivityName + '\'' +
                ", nodeActivityTag='" + nodeActivityTag + '\'' +
                ", nodeActivityDesc='" + nodeActivityDesc + '\'' +
                ", nodeActivityContent='" + nodeActivityContent + '\'' +
                ", maskBgColor='" + maskBgColor + '\'' +
                ", buttonBgColor='" + buttonBgColor + '\'' +
                ", posters=" + posters +
                ", posterJumpUrl='" + posterJumpUrl + '\'' +
                ", videoBgColor='" + videoBgColor + '\'' +
                ", videoCoverUrl='" + videoCoverUrl + '\'' +
                ", actionParam='" + actionParam + '\'' +
                ", metaType='" + metaType + '\'' +
                ", h5Link='" + h5Link + '\'' +
                ", dpLink='" + dpLink + '\'' +
                ", stat=" + stat +
                ", snippetType='" + snippetType + '\'' +
                ", snippetUrl='" + snippetUrl + '\'' +
                '}';
    }
}
