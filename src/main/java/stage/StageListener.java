/*
 * Receiver of stage lifecycle events keyed by stage id; BaseStage.dispatchStatus forwards its
 * status, data and both flags to notifyStatus.
 */
package stage;

public interface StageListener {
    void onStageStart(String stageId);

    void onStagePause(String stageId);

    void onStageResume(String stageId);

    void onStageRetry(String stageId);

    void notifyStatus(String stageId, StageStatus status, Object data,
                      boolean needPassOn, boolean notifyDirectly);

    void onFailed(String stageId);

    void onSuccess(String stageId);
}
