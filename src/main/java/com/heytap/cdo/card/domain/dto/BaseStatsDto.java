/*
 * Carries a page key, a string statistics map and an object-valued ext map for protostuff
 * serialization, with typed accessors for a few ext keys. Setters create ext on first write and
 * store values as given, and getters return null or 0 when ext or the key is missing.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

public class BaseStatsDto {
    /**
     * 页面ID
     */
    @Tag(1)
    private long pageKey;
    /**
     * 统计字段
     */
    @Tag(2)
    private Map<String, String> stat;
    /**
     * 扩展字段
     */
    @Tag(3)
    private Map<String, Object> ext;

    /**
     * Converts whatever is stored to text with String.valueOf, so a non-string value under
     * columnType still comes back as a string.
     */
    public String getColumnType() {
        if (ext == null) {
            return null;
        }
        Object columnType = ext.get("columnType");
        return columnType != null ? String.valueOf(columnType) : null;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public String getImageUrl() {
        if (ext == null) {
            return null;
        }
        Object imageUrl = ext.get("imageUrl");
        return imageUrl != null ? String.valueOf(imageUrl) : null;
    }

    public long getPageKey() {
        return pageKey;
    }

    /**
     * Casting the Object to int unboxes it as an Integer, so a value of another type under stage,
     * such as a Long, throws ClassCastException; getType does the same.
     */
    public int getStage() {
        if (ext == null) {
            return 0;
        }
        Object stage = ext.get("stage");
        return stage != null ? (int) stage : 0;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public int getType() {
        if (ext == null) {
            return 0;
        }
        Object type = ext.get("type");
        return type != null ? (int) type : 0;
    }

    /**
     * Unlike getStage and getType, goes through getIntegerFromMap, which returns 0 for a
     * non-Integer value instead of throwing.
     */
    public int getVersion() {
        return getIntegerFromMap("version");
    }

    public void setColumnType(String columnType) {
        if (ext == null) {
            this.ext = new HashMap<>();
        }
        ext.put("columnType", columnType);
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public void setImageUrl(String imageUrl) {
        if (ext == null) {
            this.ext = new HashMap<>();
        }
        ext.put("imageUrl", imageUrl);
    }

    public void setPageKey(long pageKey) {
        this.pageKey = pageKey;
    }

    public void setStage(int stage) {
        if (ext == null) {
            this.ext = new HashMap<>();
        }
        ext.put("stage", stage);
    }

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public void setType(int type) {
        if (ext == null) {
            this.ext = new HashMap<>();
        }
        ext.put("type", type);
    }

    public void setVersion(int version) {
        if (ext == null) {
            this.ext = new HashMap<>();
        }
        ext.put("version", version);
    }

    @Override
    public String toString() {
        return "BaseStatsDto{" + "pageKey=" + pageKey + ", stat=" + stat + ", ext=" + ext + '}';
    }

    private int getIntegerFromMap(String key) {
        if (ext == null) {
            return 0;
        }
        Object versionObj = ext.get(key);
        // The instanceof check also rules out null, so 5 stored as an Integer gives 5 while 5L
        // gives 0.
        if (versionObj != null && versionObj instanceof Integer) {
            return (int) versionObj;
        }
        return 0;
    }

    /**
     * Holds the key strings "stage" and "type" that setStage, getStage, setType and getType spell
     * out literally.
     */
    interface ExtKey {

        String STAGE = "stage";

        String TYPE = "type";
    }
}
