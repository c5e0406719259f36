/*
 * Plain data holder for an interaction image, its style and its size; Lombok generates accessors,
 * equals, hashCode and toString from the four tagged fields.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class InteractDto {
    /**
     * 图片地址
     */
    @Tag(1)
    private String interactImage;
    /**
     * 交互样式
     */
    @Tag(2)
    private int interactStyle;
    /**
     * 高
     */
    @Tag(3)
    private int high;
    /**
     * 宽
     */
    @Tag(4)
    private int width;

}
