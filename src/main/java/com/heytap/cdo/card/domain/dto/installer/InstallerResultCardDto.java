/*
 * Card carrying up to three InstallerResultDto entries, named first, second and third, plus a type
 * string, all under protostuff tags 71 to 74. Any entry may be null; accessors pass references
 * straight through.
 */
package com.heytap.cdo.card.domain.dto.installer;

import com.heytap.cdo.card.domain.dto.CardDto;
import com.heytap.cdo.installer.InstallerResultDto;

import io.protostuff.Tag;

public class InstallerResultCardDto extends CardDto {
    @Tag(71)
    private InstallerResultDto first;

    @Tag(72)
    private InstallerResultDto second;

    @Tag(73)
    private InstallerResultDto third;

    /**
     * The field is capitalized Type, yet getType and setType still map to it, so bean tools name
     * the property type.
     */
    @Tag(74)
    private String Type;

    public InstallerResultCardDto() {
    }

    public InstallerResultDto getFirst() {
        return this.first;
    }

    public InstallerResultDto getSecond() {
        return this.second;
    }

    public InstallerResultDto getThird() {
        return this.third;
    }

    public String getType() {
        return this.Type;
    }

    public void setFirst(InstallerResultDto first) {
        this.first = first;
    }

    public void setSecond(InstallerResultDto second) {
        this.second = second;
    }

    public void setThird(InstallerResultDto third) {
        this.third = third;
    }

    /**
     * Stores the value as given; null and empty strings are accepted.
     */
    public void setType(String pType) {
        // No toString override follows, so printing this card gives Object's default
        // class-and-hash form.
        this.Type = pType;
    }
}
