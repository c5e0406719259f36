/*
 * A record of a task's state, fixed at construction: the current stage id and status, the latest
 * download snapshot, stage-specific info and a task status string.
 */
package task.download;

import app.download.state.DownloadSnapShot;
import stage.StageStatus;

public class TaskSnapshot {
    private final String stageId;
    private final StageStatus stageStatus;
    private final DownloadSnapShot downloadSnapshot;
    private final Object stageInfo;
    private final String taskStatus;

    /**
     * Parameters map to fields in order; none are checked, so any of them may be null.
     */
    public TaskSnapshot(String currentStageId, StageStatus stageStatus, DownloadSnapShot latestDownloadSnapShot ,
        Object stageInfo , String taskStatus) {
        this.stageId = currentStageId;
        this.stageStatus = stageStatus;
        this.downloadSnapshot = latestDownloadSnapShot;
        this.stageInfo = stageInfo;
        this.taskStatus = taskStatus;
    }

    public String getStageId() {
        return stageId;
    }

    public DownloadSnapShot getDownloadSnapshot() {
        return downloadSnapshot;
    }

    public Object getStageInfo() {
        return stageInfo;
    }

    public StageStatus getStageStatus() {
        return stageStatus;
    }
    
    /**
     * Alias of getTaskStatus; both return the same string.
     */
    public String getStatus() {
        return getTaskStatus();
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    @Override
    public String toString() {
        // The label reads TaskSnapShot and uses the constructor's parameter names rather than the
        // field names.
        return "TaskSnapShot{" + "currentStageId='" + stageId + '\'' + ", taskStatus=" + taskStatus + ", stageStatus="
            + stageStatus + ", stageInfo=" + stageInfo + ", latestDownloadSnapShot=" + downloadSnapshot + '}';
    }
}
