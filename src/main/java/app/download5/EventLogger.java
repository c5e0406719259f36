package app.download5;

/**
 * Receives download failures along with both URLs, network, tag and size.
 */
public interface EventLogger {

    /**
     * Logs event when error occurs.
     */
    void onDownloadError(String originUrl, String realUrl, String network, String tag, int size, Exception error);

}
