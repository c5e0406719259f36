/*
 * String values that the four TransAdInfoEventDto subclasses pass as their type, each subclass
 * constructor using exactly one.
 */
package com.heytap.cdo.common.domain.dto.constants;

/**
 * The kinds of ad event an ad resource carries monitor URLs for (TransAdInfoEventDto.type).
 */
public class TransAdInfoConstants {
    /**
     * Type value set by TransAdExposeInfoDto's constructor.
     */
    public static final String TRANS_ADINFO_EXPOSE = "expose";
    public static final String TRANS_ADINFO_CLICK = "click";
    public static final String TRANS_ADINFO_DOWNLOAD = "download";
    public static final String TRANS_ADINFO_OPEN = "open";
}
