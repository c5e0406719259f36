package com.heytap.cdo.card.domain.dto;

/**
 * One view layer of a module.
 */
public class ViewLayerDto {
}
