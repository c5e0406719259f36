package com.heytap.cdo.common.domain.dto;

/**
 * One instant app of an instant list card.
 */
public class InstantDto {
}
