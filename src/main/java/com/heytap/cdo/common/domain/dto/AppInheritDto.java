package com.heytap.cdo.common.domain.dto;

/**
 * Base of the app resources a card or comment refers to.
 */
public class AppInheritDto {
}
