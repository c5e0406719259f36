package com.heytap.cdo.card.domain.dto;

/**
 * One app of an app booking list card.
 */
public class ResourceBookingDto {
}
