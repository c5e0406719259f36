/*
 * A listener with one method per step of the update flow. Only onDownloadSuccess and onCancel have
 * empty defaults, so an implementer must handle the check callbacks, progress and download
 * failure.
 */
package callback;

/**
 * Progress of a self-update (upgrade.UpgradeManager) for the screen that started it: the check,
 * then the download. Calls come on the main thread.
 */
public interface ScanCallback {
    void onCheckStart();

    /**
     * @param resultCode  1 = no newer version, 2 = a newer version is available
     * @param versionCode the version code the server offers
     */
    void onCheckResult(int resultCode, int versionCode);

    /** the check could not be made (network, server) */
    void onCheckFailed();

    /** download progress in percent */
    void onDownloadProgress(int progress);

    default void onDownloadSuccess() {
    }

    void onDownloadFailed(int reason);

    /** the update was cancelled */
    default void onCancel() {
    }
}
