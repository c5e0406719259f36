/*
 * Carries a column card's resources, author, star rating and extra strings as protostuff-tagged
 * fields. It also exposes two more values, a history action and a today-app button display number,
 * that are not fields: they live in the ext map inherited from AbsColumnCardDto under fixed string
 * keys. The getters read that map and fall back to null or 0. The setters create the map on first
 * use, so a value can be stored before any ext exists.
 */
package com.heytap.cdo.card.domain.dto.column;

import com.google.common.collect.Maps;
import com.heytap.cdo.common.domain.dto.ResourceDto;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

public class ResColumnCardDto extends AbsColumnCardDto {
    /**
     * Keys into the inherited ext map; each getter and its setter must use the same key, or stored
     * values are never found.
     */
    private static String TODAY_APP_BUTTON_DISPLAY = "BUTTON_DISPLAY";
    private static String HISTORY_ACTION = "HISTORY_ACTION";
    @Tag(101)
    private List<ResourceDto> resources;
    @Tag(102)
    private String author;
    @Tag(103)
    private double star;
    @Tag(104)
    private List<String> extStr;

    public ResColumnCardDto() {
    }

    public String getAuthor() {
        return author;
    }

    public List<String> getExtStr() {
        return this.extStr;
    }

    public String getHistoryAction() {
        Map<String, Object> ext = this.getExt();
        if (ext != null) {
            Object action = ext.get(HISTORY_ACTION);
            // Any non-String value under the key, for example an Integer written by other code,
            // yields null instead of a ClassCastException.
            if (action != null && action instanceof String) {
                return (String) action;
            }
        }
        return null;
    }

    public List<ResourceDto> getResources() {
        return this.resources;
    }

    public double getStar() {
        return this.star;
    }

    public int getTodayAppButtonDisplay() {
        Map<String, Object> ext = getExt();
        if (ext != null) {
            Object button = ext.get(TODAY_APP_BUTTON_DISPLAY);
            // Any Number subtype is accepted and truncated by intValue, so a stored Double 2.7
            // reads back as 2; a missing map, missing key or non-number all give 0.
            if (button != null && button instanceof Number) {
                return ((Number) button).intValue();
            }
        }
        return 0;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setExtStr(List<String> extStr) {
        this.extStr = extStr;
    }

    public void setHistoryAction(String action) {
        Map<String, Object> ext = this.getExt();
        // With no map yet, a new one is created and attached so the put has a target; an existing
        // map is written into in place, so anything else holding it sees the change.
        if (ext == null) {
            ext = Maps.newHashMap();
            this.setExt(ext);
        }
        ext.put(HISTORY_ACTION, action);
    }

    public void setResources(List<ResourceDto> resources) {
        this.resources = resources;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public void setTodayAppButtonDisplay(int btnDisplay) {
        Map<String, Object> ext = getExt();
        if (ext == null) {
            ext = Maps.newHashMap();
            setExt(ext);
        }
        // The int is autoboxed to Integer, which the getter's Number check accepts.
        ext.put(TODAY_APP_BUTTON_DISPLAY, btnDisplay);
    }

    /**
     * Only the four own fields are printed; the ext-backed values and inherited fields are left
     * out.
     */
    public String toString() {
        return "ResColumnCardDto{resources=" + this.resources + ", author='" + this.author + '\'' + ", star=" + this.star + ", extStr="
                + this.extStr + '}';
    }
}
