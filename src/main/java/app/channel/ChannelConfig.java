/*
 * Holds a list of channels and a separate count; the setters keep the two values independent, so
 * count is not derived from the list size.
 */
package app.channel;

import java.util.List;

/**
 * 多渠道的类
 * <p>
 * 文件名： ChannelConfig.java
 * 功能：渠道配置的相关信息
 */
public class ChannelConfig {

    // 所有的渠道信息
    private List<Channel> channels;

    /**
     * Stored as given; it is not checked against channels.size().
     */
    private int count;

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
