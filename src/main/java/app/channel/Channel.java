/*
 * Holds one channel's type, csp, domain and url. Equality and hashing use only type and csp, so
 * two channels that differ only in domain or url compare equal and share a hash.
 */
package app.channel;

import java.util.Objects;

/**
 * 文件名： Channel.java
 * 功能：渠道实体的相关信息
 */
public class Channel {
    /**
     * 渠道的类型,默认的什么都没有
     */
    private String type = "";

    /**
     * Takes part in equals and hashCode together with type; it is null until it is set.
     */
    private String csp;

    /**
     * Ignored by equals and hashCode.
     */
    private String domain;

    private String url;

    public String getType() {
        return type;
    }

    public String getCsp() {
        return csp;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCsp(String csp) {
        this.csp = csp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Channel channel = (Channel) o;
        // Objects.equals treats two null values as equal, so two channels whose csp was never set
        // still match when their types match.
        return Objects.equals(type, channel.type) && Objects.equals(csp, channel.csp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, csp);
    }

    @Override
    public String toString() {
        return "Channel{" +
                "type='" + type + '\'' +
                ", csp='" + csp + '\'' +
                ", domain='" + domain + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
