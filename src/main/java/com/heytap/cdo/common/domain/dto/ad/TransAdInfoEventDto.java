/*
 * Base ad event: only the type string, at tag 1. The subclasses add their URL list under tag 2.
 */
package com.heytap.cdo.common.domain.dto.ad;

import io.protostuff.Tag;

/**
 * One ad event's monitor data; type (TransAdInfoConstants) tells which subclass it is.
 */
public class TransAdInfoEventDto {
    @Tag(1)
    private String type;

    /**
     * The public no-argument constructor leaves type null until it is set.
     */
    public TransAdInfoEventDto() {
    }

    /**
     * Protected, so only subclasses preset the type through this constructor.
     */
    protected TransAdInfoEventDto(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
