/*
 * Immutable status value pairing a status type with the stage id it belongs to, with a string key
 * form for storing it and restoring it.
 */
package stage;

import android.text.TextUtils;

import java.util.Objects;

public class StageStatus {
    public static final StageStatus UNKNOWN = new StageStatus("unknown", "unknown");
    /***
     * 当前的状态值
     */
    private final String type;
    /***
     * 所属阶段的 id
     */
    private final String stageId;

    public StageStatus(String type, String stageId) {
        this.type = type;
        this.stageId = stageId;
    }

    /**
     * Joins the two parts with "##": type "running" and id "s1" give "running##s1", which fromKey
     * turns back into an equal status; null gives an empty key.
     */
    public static String toKey(StageStatus status) {
        if (status == null) {
            return "";
        }
        return status.getType() + "##" + status.getStageId();
    }


    public static StageStatus fromKey(String key) {
        if (TextUtils.isEmpty(key) || !key.contains("##")) {
            return UNKNOWN;
        }
        // Split drops trailing empty parts, so "running##" yields one part and "a##b##c" yields
        // three, and both give UNKNOWN; values containing "##" do not round-trip.
        String[] params = key.split("##");
        if (params.length != 2) {
            return UNKNOWN;
        }
        return new StageStatus(params[0], params[1]);
    }

    public String getStageId() {
        return stageId;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StageStatus that = (StageStatus) o;
        return Objects.equals(type, that.type) && Objects.equals(stageId, that.stageId);
    }

    @Override
    public String toString() {
        return "StageStatus{" + type + "#" + stageId + '}';
    }
}
