/*
 * Config entry that pairs channel package names and brand names with a popup frequency kept as a
 * string. It is a plain bean with no protostuff tags.
 */
package com.heytap.cdo.security.domain;

import java.util.List;

/**
 * 渠道以及安装方式对应的风控提示弹窗频次配置
 */
public class ChannelFreqConfig {
    private List<String> channelPkgList;
    private List<String> brandList;
    /**
     * Kept as raw text; nothing here parses or checks it, so callers must read its format
     * themselves.
     */
    private String frequency;

    public List<String> getBrandList() {
        return brandList;
    }

    public List<String> getChannelPkgList() {
        return channelPkgList;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setBrandList(List<String> brandList) {
        this.brandList = brandList;
    }

    public void setChannelPkgList(List<String> channelPkgList) {
        this.channelPkgList = channelPkgList;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Lists print through their own toString; frequency is quoted, so null shows as 'null'.
     */
    @Override
    public String toString() {
        return "ChannelFreqConfig{" +
                "channelPkgList=" + channelPkgList +
                ", brandList=" + brandList +
                ", frequency='" + frequency + '\'' +
                '}';
    }
}
