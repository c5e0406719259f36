/*
 * getRetryUrl counts a retry and asks the transformer for a URL. resolveAddress counts nothing and
 * falls back to a fresh DNS lookup. Callers add retries and test the two limits.
 */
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
        // isExhausted becomes true at 3 retries, while isOverLimit becomes true only at 4.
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
        // A null or empty answer keeps the URL, and the retry is still counted.
        return next != null && !next.isEmpty() ? next : url;
    }

    /**
     * Another address for the URL: the transformer's answer, or the URL with its host resolved
     * again to an IP (port, path and query kept).
     */
    public String resolveAddress(MessageTransformer transformer, String url) {
        String next = transformer != null ? transformer.transform(url) : null;
        // An answer equal to the URL is not accepted here, so the lookup runs instead.
        if (next != null && !next.isEmpty() && !next.equals(url)) {
            return next;
        }
        try {
            java.net.URI uri = new java.net.URI(url);
            if (uri.getHost() == null) {
                return null;
            }
            // The lookup blocks. An unknown host throws and gives null, as does a URL without a
            // host.
            String ip = InetAddress.getByName(uri.getHost()).getHostAddress();
            // Only the host is replaced; the rest of the url stays as it was sent, still encoded.
            String host = new java.net.URI(uri.getScheme(), uri.getUserInfo(), ip, uri.getPort(), null, null, null).toString();
            return host + url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "RetryTimesController{" + retryTimes + "}";
    }
}
