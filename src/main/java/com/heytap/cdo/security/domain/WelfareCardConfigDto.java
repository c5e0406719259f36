/*
 * Holds one welfare card configuration: how it takes effect, how often it pops up, its layer, and
 * a map from experiment id to welfare text. The getters and setters assign and return fields
 * directly without checks or copies. effectMap stays null until it is set.
 */
package com.heytap.cdo.security.domain;

import java.util.Map;

/**
 * 福利卡片配置
 */
public class WelfareCardConfigDto {
    /**
     * id
     */
    private int id;

    /**
     * 生效方式，0 全局生效, 1 实验分组生效
     */
    private int effectType;

    /**
     * 弹出频次
     */
    private int frequency;

    /**
     * 分层id
     */
    private int layerId;

    /**
     * 实验id到福利文案的映射
     */
    private Map<String, String> effectMap;

    public int getId() {
        return id;
    }

    public int getEffectType() {
        return effectType;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getLayerId() {
        return layerId;
    }

    /**
     * Keys are experiment ids held as strings, so a numeric id must be converted before lookup:
     * group 12 is found under "12", not 12.
     */
    public Map<String, String> getEffectMap() {
        return effectMap;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setEffectMap(Map<String, String> effectMap) {
        this.effectMap = effectMap;
    }

    @Override
    public String toString() {
        return "WelfareCardConfigDto{" +
            "id=" + id +
            ", effectType=" + effectType +
            ", frequency=" + frequency +
            ", layerId=" + layerId +
            ", effectMap=" + effectMap +
            '}';
    }
}
