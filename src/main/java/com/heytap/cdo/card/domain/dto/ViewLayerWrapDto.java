/*
 * Top-level page reply under protostuff tags 1 to 4: the card list, page key, page statistics and
 * installer info. Fields absent from the reply stay at Java defaults: null lists and maps, and 0
 * for pageKey.
 */
package com.heytap.cdo.card.domain.dto;

import com.heytap.cdo.card.domain.dto.installer.InstallerInfoDto;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

/**
 * A page of cards as the server sends it: the cards, the page key, the page's statistics and,
 * for installer pages, the installer info (result page config, self update).
 */
public class ViewLayerWrapDto {
    /**
     * Elements are typed as CardDto, so callers test each element's class to reach card-specific
     * fields.
     */
    @Tag(1)
    private List<CardDto> cards;

    @Tag(2)
    private int pageKey;

    @Tag(3)
    private Map<String, String> stat;

    /**
     * Stays null when the reply has no tag 4.
     */
    @Tag(4)
    private InstallerInfoDto installerInfoDto;

    public List<CardDto> getCards() {
        return cards;
    }

    public void setCards(List<CardDto> cards) {
        this.cards = cards;
    }

    public int getPageKey() {
        return pageKey;
    }

    public void setPageKey(int pageKey) {
        this.pageKey = pageKey;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public InstallerInfoDto getInstallerInfoDto() {
        return installerInfoDto;
    }

    public void setInstallerInfoDto(InstallerInfoDto installerInfoDto) {
        this.installerInfoDto = installerInfoDto;
    }

    @Override
    public String toString() {
        // Uses each card's own toString, so each card shows its subclass name.
        return "ViewLayerWrapDto{cards=" + cards + ", pageKey=" + pageKey + ", stat=" + stat
                + ", installerInfoDto=" + installerInfoDto + "}";
    }
}
