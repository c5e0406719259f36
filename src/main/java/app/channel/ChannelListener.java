package app.channel;

/**
 * Name: ChannelListener
 * Desc: 渠道信息的回调
 */
public interface ChannelListener {

    /**
     * 回调
     * @param channel 当前渠道
     */
    void onChannelChanged(Channel channel);

    /**
     * 根据渠道生成具体的url
     */
    String buildUrl(String url, Channel channel);
}
