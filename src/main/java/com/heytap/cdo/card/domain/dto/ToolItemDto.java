package com.heytap.cdo.card.domain.dto;

/**
 * One tool of a tools card.
 */
public class ToolItemDto {
}
