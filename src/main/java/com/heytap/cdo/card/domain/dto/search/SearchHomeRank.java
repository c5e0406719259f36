/*
 * Describes one hot-search ranking tab: its title text, its selected and unselected images and
 * colors, its ranked RankWordDto words and a URL for loading more.
 */
package com.heytap.cdo.card.domain.dto.search;

import io.protostuff.Tag;
import lombok.Data;

import java.util.List;

/**
 * Tags 1 to 9 fix the wire order of fields, so any new field needs an unused tag number.
 */
@Data
public class SearchHomeRank {

    /**
     * 标题字段
     */
    @Tag(1)
    private String title;

    /**
     * 标题未被选中时图片链接
     */
    @Tag(2)
    private String titlePic;

    /**
     * 标题被选中时图片链接
     */
    @Tag(3)
    private String titleSelectedPic;

    /**
     * 榜单ID
     */
    @Tag(4)
    private Integer rankId;

    /**
     * 榜单名称
     */
    @Tag(5)
    private String rankName;

    /**
     * 下发的热门词
     */
    @Tag(6)
    private List<RankWordDto> words;

    /**
     * 加载更多Url
     */
    @Tag(7)
    private String wordListUrl;

    /**
     * 浅色模式title颜色
     */
    @Tag(8)
    private String lightColor;

    /**
     * 夜间模式title颜色
     */
    @Tag(9)
    private String nightColor;
}
