/*
 * Common header of every server card: key, type code and statistics map, under protostuff tags 1
 * to 3. Subclasses number their fields apart from these.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.Map;

/**
 * Base of the server's cards. Abstract, so lists of cards keep each card's own class when
 * serialized. code is the card type (e.g. 40031 upgrade, 40085 trash clean); stat carries the
 * card's statistics, and "status" in it the page state the card is meant for ("installing",
 * "install_after").
 */
public abstract class CardDto {
    @Tag(1)
    private int key;

    @Tag(2)
    private int code;

    /**
     * Null when the card has no statistics, so read "status" only after a null check.
     */
    @Tag(3)
    private Map<String, String> stat;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    @Override
    public String toString() {
        // Prints the runtime subclass name, so a logged list shows each card's concrete type.
        // Subclass fields are not included.
        return getClass().getSimpleName() + "{key=" + key + ", code=" + code + ", stat=" + stat + "}";
    }
}
