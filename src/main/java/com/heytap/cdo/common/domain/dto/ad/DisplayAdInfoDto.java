package com.heytap.cdo.common.domain.dto.ad;

/**
 * Display ad data of a banner or module.
 */
public class DisplayAdInfoDto {
}
