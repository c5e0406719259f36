package com.heytap.cdo.card.domain.dto;

/**
 * The video of a banner.
 */
public class VideoDto {
}
