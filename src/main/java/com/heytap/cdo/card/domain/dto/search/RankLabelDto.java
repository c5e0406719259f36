/*
 * Protostuff-serialized label that pairs display text with an integer color.
 */
package com.heytap.cdo.card.domain.dto.search;

import io.protostuff.Tag;
import lombok.Data;

@Data
public class RankLabelDto {
    @Tag(1)
    private String text;

    @Tag(2)
    private Integer color;

}
