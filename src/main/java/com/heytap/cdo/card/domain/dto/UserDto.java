package com.heytap.cdo.card.domain.dto;

/**
 * The user who wrote a comment.
 */
public class UserDto {
}
