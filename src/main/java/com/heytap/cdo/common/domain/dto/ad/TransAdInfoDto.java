/*
 * Wrapper holding a resource's ad event entries under protostuff tag 1.
 */
package com.heytap.cdo.common.domain.dto.ad;

import java.util.List;

import io.protostuff.Tag;

/**
 * The monitor data an ad resource carries, one entry per event kind.
 */
public class TransAdInfoDto {
    /**
     * Typed as the base event class; an entry's getType() value names which subclass it is.
     */
    @Tag(1)
    private List<TransAdInfoEventDto> transAdInfoEventDtos;

    public List<TransAdInfoEventDto> getTransAdInfoEventDtos() {
        return transAdInfoEventDtos;
    }

    public void setTransAdInfoEventDtos(List<TransAdInfoEventDto> transAdInfoEventDtos) {
        this.transAdInfoEventDtos = transAdInfoEventDtos;
    }
}
