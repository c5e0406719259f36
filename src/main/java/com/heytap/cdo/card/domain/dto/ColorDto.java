package com.heytap.cdo.card.domain.dto;

/**
 * The colours of a banner.
 */
public class ColorDto {
}
