/*
 * Holds one entry in a hot-search ranking, serialized by protostuff using the numeric field tags,
 * with nested RankLabelDto labels and a free-form stat map.
 */
package com.heytap.cdo.card.domain.dto.search;

import io.protostuff.Tag;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class RankWordDto {

    /**
     * 搜索词字段
     */
    @Tag(1)
    private String word;

    /**
     * 跳转搜索词
     */
    @Tag(2)
    private String jumpWord;

    /**
     * 图标链接Url
     */
    @Tag(3)
    private String iconUrl;

    /**
     * 是否是gif
     */
    @Tag(4)
    private Boolean isGifIcon;

    /**
     * 标签
     */
    @Tag(5)
    private List<RankLabelDto> labels;

    /**
     * 描述字段
     */
    @Tag(6)
    private String desc;

    /**
     * 热词背景描述字段
     */
    @Tag(7)
    private String highLightDesc;

    /**
     * 热词背景颜色
     */
    @Tag(8)
    private Integer highLightColor;

    /**
     * 搜索热度
     */
    @Tag(9)
    private Long heat;

    /**
     * 热度描述字段
     */
    @Tag(10)
    private String heatDesc;

    /**
     * 统计打点字段
     */
    @Tag(11)
    private Map<String, Object> stat;

    /**
     * 运营位关联的活动ID
     */
    @Tag(12)
    private Long activityId;
}
