package com.heytap.cdo.card.domain.dto;

/**
 * An extra image of a banner (main image, text image).
 */
public class ExtImageDto {
}
