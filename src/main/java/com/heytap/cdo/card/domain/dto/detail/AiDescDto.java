package com.heytap.cdo.card.domain.dto.detail;

/**
 * One AI-written text of an app detail card (description, highlights, update notes).
 */
public class AiDescDto {
}
