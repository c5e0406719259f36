package com.heytap.cdo.card.domain.dto;

/**
 * Base of the activity cards.
 */
public class ActCardDto extends CardDto {
}
