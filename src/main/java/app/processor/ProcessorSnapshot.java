/*
 * Immutable state of one processor for a child task, built through its Builder and converted to
 * and from JSON. fromJson reads the same keys that toJson writes, with childId stored under "id".
 * Both conversions catch any Throwable and log it, returning what they have rather than throwing.
 */
package app.processor;

import app.download.file.FileInfo;

import com.nearme.thor.app.processer.ProcessorStatus;

import org.json.JSONObject;

import thor.util.Logger2;

/**
 * Processor 状态快照
 */
public class ProcessorSnapshot {

    private final String processorId;

    private final String processorType;

    private final String childId;

    private final FileInfo latestFileInfo;

    private final ProcessorStatus status;

    private final int code;

    private final String failedMsg;

    private final Throwable throwable;

    public static class Builder {
        private String processorId;
        private String processorType;
        private String childId;
        private FileInfo latestFileInfo;
        private ProcessorStatus status;
        private int code;
        /**
         * Defaults to an empty string, so a snapshot built without a message writes failedMsg as
         * "" instead of dropping the key. code likewise defaults to 0.
         */
        private String failedMsg = "";
        private Throwable throwable;

        /**
         * Private, so builder() is the only way to start one.
         */
        private Builder() {
        }

        public ProcessorSnapshot build() {
            return new ProcessorSnapshot(this);
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setFailedMsg(String failedMsg) {
            this.failedMsg = failedMsg;
            return this;
        }

        public Builder setChildId(String childId) {
            this.childId = childId;
            return this;
        }

        public Builder setLatestFileInfo(FileInfo latestFileInfo) {
            this.latestFileInfo = latestFileInfo;
            return this;
        }

        public Builder setProcessorId(String processorId) {
            this.processorId = processorId;
            return this;
        }

        public Builder setProcessorType(String processorType) {
            this.processorType = processorType;
            return this;
        }

        public Builder setStatus(ProcessorStatus status) {
            this.status = status;
            return this;
        }

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Missing keys read as empty strings or 0. A missing or unknown status makes
     * ProcessorStatus.valueOf throw before build(), and the catch logs it, so the method returns
     * null rather than a partial snapshot.
     */
    public static ProcessorSnapshot fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ProcessorSnapshot processorSnapshot = null;
        try {
            processorSnapshot = ProcessorSnapshot.builder()
                    .setProcessorId(jsonObject.optString("processorId"))
                    .setProcessorType(jsonObject.optString("processorType"))
                    .setChildId(jsonObject.optString("id"))
                    .setLatestFileInfo(FileInfo.fromJson(jsonObject.optJSONObject("latestFileInfo")))
                    .setStatus(ProcessorStatus.valueOf(jsonObject.optString("status")))
                    .setCode(jsonObject.optInt("code"))
                    .setFailedMsg(jsonObject.optString("failedMsg"))
                    .build();
        } catch (Throwable e) {
            Logger2.logWarn("ProcessorSnapshot", "json2 failed:" + e.getMessage() + ":" + jsonObject);
        }
        return processorSnapshot;
    }

    /**
     * A null snapshot throws on the first field read, and an empty JSONObject comes back after
     * logging. A null field value makes JSONObject.put drop that key.
     */
    public static JSONObject toJson(ProcessorSnapshot processorSnapshot) {
        JSONObject object = new JSONObject();
        try {
            object.put("processorId", processorSnapshot.processorId);
            object.put("processorType", processorSnapshot.processorType);
            object.put("id", processorSnapshot.childId);
            object.put("latestFileInfo", FileInfo.toJson(processorSnapshot.latestFileInfo));
            object.put("status", processorSnapshot.status);
            object.put("code", processorSnapshot.code);
            object.put("failedMsg", processorSnapshot.failedMsg);
        } catch (Throwable e) {
            Logger2.logWarn("ProcessorSnapshot", "2Json failed:" + e.getMessage());
        }
        return object;
    }


    public FileInfo getLatestFileInfo() {
        return latestFileInfo;
    }

    @Override
    public String toString() {
        // Labelled ProcessorInfo, and includes throwable, which toJson does not write.
        return "ProcessorInfo{" +
                "processorType=" + processorType +
                ", processorId='" + processorId + '\'' +
                ", id='" + childId + '\'' +
                ", latestFileInfo='" + latestFileInfo + '\'' +
                ", status='" + status + '\'' +
                ", code=" + code +
                ", failedMsg='" + failedMsg + '\'' +
                ", throwable=" + throwable +
                '}';
    }

    /**
     * Copies each builder field, so later builder calls do not change a built snapshot.
     */
    private ProcessorSnapshot(Builder builder) {
        this.processorId = builder.processorId;
        this.processorType = builder.processorType;
        this.childId = builder.childId;
        this.latestFileInfo = builder.latestFileInfo;
        this.status = builder.status;
        this.code = builder.code;
        this.failedMsg = builder.failedMsg;
        this.throwable = builder.throwable;
    }
}
