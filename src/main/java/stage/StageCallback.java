/*
 * Lifecycle operations every stage implements: start and finish under a DownloadOrderRule, error
 * reporting, cancel and clear.
 */
package stage;

import download.api.DownloadOrderRule;

public interface StageCallback {


    void onStart(DownloadOrderRule rule);

    void onFinish(DownloadOrderRule downloadOrderRule);

    /**
     * 出错
     */
    void onError(boolean stopTask, Throwable throwable);

    /**
     * 取消
     */
    void cancel();


    void clear();
}
