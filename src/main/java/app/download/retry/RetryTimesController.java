package app.download.retry;

import com.nearme.thor.core.api.exception.MessageTransformer;

import java.net.InetAddress;

/**
 * Counts the retries that move a download elsewhere (another URL for the file, another address for
 * the host) and gives the next place to try, up to MAX_TIMES.
 */
public class RetryTimesController {
    private static final int MAX_TIMES = 3;

    private int retryTimes;

    public int getRetryTimes() {
        return retryTimes;
    }

    public void addRetryTimes() {
        retryTimes++;
    }

    public boolean isOverLimit() {
        return retryTimes > MAX_TIMES;
    }

    public boolean isExhausted() {
        return retryTimes >= MAX_TIMES;
    }

    /**
     * The URL for the next attempt, as the request's transformer gives it (the same URL when it
     * has no other); counts one retry.
     */
    public String getRetryUrl(MessageTransformer transformer, String url) {
        retryTimes++;
        String next = transformer != null ? transformer.transform(url) : null;
        return next != null && !next.isEmpty() ? next : url;
    }

    /**
     * Another address for the host: the transformer's answer, or the host resolved again.
     */
    public String resolveAddress(MessageTransformer transformer, String host) {
        String next = transformer != null ? transformer.transform(host) : null;
        if (next != null && !next.isEmpty() && !next.equals(host)) {
            return next;
        }
        try {
            String name = host;
            if (name != null && name.contains("://")) {
                name = new java.net.URI(name).getHost();
            }
            return name == null ? null : InetAddress.getByName(name).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "RetryTimesController{" + retryTimes + "}";
    }
}
