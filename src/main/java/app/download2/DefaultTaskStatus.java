/*
 * Holds the shared START status that DownloadTask reports whenever it starts a stage.
 */
package app.download2;

import stage.StageStatus;

public class DefaultTaskStatus {
    public static StageStatus defaultStatus = new StageStatus("task", "START");
}
