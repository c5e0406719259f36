package com.heytap.cdo.card.domain.dto;

/**
 * A decorative element image of a banner.
 */
public class ElementImageDto {
}
