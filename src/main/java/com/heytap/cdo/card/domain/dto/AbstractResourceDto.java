package com.heytap.cdo.card.domain.dto;

/**
 * Base of the items a card holds (banners, acts, comments). It declares no fields, so its subclasses own all tag numbers.
 */
public class AbstractResourceDto {
}
