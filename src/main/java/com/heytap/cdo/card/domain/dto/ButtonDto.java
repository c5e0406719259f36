package com.heytap.cdo.card.domain.dto;

/**
 * A button of a module card.
 */
public class ButtonDto {
}
