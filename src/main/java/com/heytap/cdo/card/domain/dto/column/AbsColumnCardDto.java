/*
 * Base for column cards that adds an untyped ext map under tag 51. That tag sits above CardDto's 1
 * to 3 and below the 101 range that other cards use.
 */
package com.heytap.cdo.card.domain.dto.column;

import com.heytap.cdo.card.domain.dto.CardDto;
import io.protostuff.Tag;

import java.util.Map;

/**
 * Base of the column cards: a free-form ext map next to the card fields.
 */
public abstract class AbsColumnCardDto extends CardDto {
    @Tag(51)
    private Map<String, Object> ext;

    public Map<String, Object> getExt() {
        return ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Prints ext first, then the base fields.
        return "AbsColumnCardDto{ext=" + ext + ", " + super.toString() + '}';
    }
}
