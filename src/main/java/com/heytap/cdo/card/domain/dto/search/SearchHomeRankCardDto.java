package com.heytap.cdo.card.domain.dto.search;

import com.heytap.cdo.card.domain.dto.CardDto;

import io.protostuff.Tag;
import lombok.Data;

import java.util.List;

/**
 * 热搜榜Card
 */
@Data
public class SearchHomeRankCardDto extends CardDto {

    /**
     * 热搜榜单列表
     */
    @Tag(101)
    private List<SearchHomeRank> rankList;

    /**
     * 规则h5的url
     */
    @Tag(102)
    private String rankRuleH5Url;
}
