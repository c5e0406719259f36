/*
 * Describes a stage to build: its type, its id, and optional next requests for success and
 * failure, forming a tree that validate walks recursively.
 */
package stage;

import android.text.TextUtils;

public class StageRequest {
    /**
     * stage 类型
     */
    private final String stageType;
    /**
     * stage id
     */
    private final String stageId;
    /**
     * 执行成功的下一个节点
     */
    private StageRequest nextSuccStage;
    /**
     * 执行失败的节点
     */
    private StageRequest nextFailStage;

    public StageRequest(String stageType, String stageId) {
        this.stageType = stageType;
        this.stageId = stageId;
    }

    /**
     * Returns an error message, or null when the id is present.
     */
    public String validateStageId() {

        if (TextUtils.isEmpty(getStageId())) {
            return "stage id is empty";
        }

        return null;
    }

    /**
     * Works depth first, success branch before failure branch, and the first error wins; e.g. a
     * valid root whose success child has an empty id returns that child's "Stage request id is
     * empty". The chain must not loop back on itself, since this method and toString recurse
     * without tracking visited nodes.
     */
    public String validate() {
        if (TextUtils.isEmpty(getStageId())) {
            return "Stage request id is empty";
        }

        String error = validateStageId();
        if (!TextUtils.isEmpty(error)) {
            return error;
        }

        if (getNextSuccStage() != null) {
            error = getNextSuccStage().validate();
            if (!TextUtils.isEmpty(error)) {
                return error;
            }
        }

        if (getNextFailStage() != null) {
            error = getNextFailStage().validate();
            if (!TextUtils.isEmpty(error)) {
                return error;
            }
        }
        return null;
    }

    public StageRequest getNextFailStage() {
        return nextFailStage;
    }

    public StageRequest getNextSuccStage() {
        return nextSuccStage;
    }

    public String getStageId() {
        return stageId;
    }

    public String getStageType() {
        return stageType;
    }

    @Override
    public String toString() {
        return "StageRequest{" +
                "stageType='" + stageType + '\'' +
                ", stageId='" + stageId + '\'' +
                ", nextSuccStage=" + nextSuccStage +
                ", nextFailStage=" + nextFailStage +
                '}';
    }
}
