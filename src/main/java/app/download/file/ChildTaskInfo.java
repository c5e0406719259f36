/*
 * Describes one file to download within a larger task, adding a file type, resource type, split
 * name, revision code and processor to the fields kept by TaskInfo. Instances come only from
 * ChildTaskInfoBuilder. Its build method hands every builder field to the TaskInfo constructor,
 * copies the child-only fields, then runs validateChildTask, and any failed check surfaces as
 * RequestBuildException. The remaining methods map child-facing names such as directory onto the
 * inherited TaskInfo accessors.
 */
package app.download.file;

import android.text.TextUtils;

import app.download.TaskInfo;
import app.download.limit.RateLimiter;
import app.download.listener.DownloadListener;
import app.download3.DownloadTask;
import com.nearme.thor.app.exception.RequestBuildException;
import com.nearme.thor.app.model.ResourceType;
import com.nearme.thor.core.api.connection.NetChannelType;
import com.nearme.thor.core.api.exception.MessageTransformer;
import com.nearme.thor.core.api.increment.FileBlock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildTaskInfo extends TaskInfo {
    private FileType fileType;

    private ResourceType resourceType;

    private String splitName;

    private int revisionCode;

    private DownloadTask processor;

    /**
     * Returns a readable reason for the first failed check, or null when the task is usable. The
     * checks run in the order task, id, URL, so a task missing both id and URL reports only the
     * id.
     */
    public static String validateChildTask(ChildTaskInfo childTaskInfo, boolean restart) {
        if (childTaskInfo == null) {
            return "childTaskInfo is null";
        }
        if (TextUtils.isEmpty(childTaskInfo.getId())) {
            return "id is null";
        }
        if (TextUtils.isEmpty(childTaskInfo.getDownloadUrl())) {
            return "url is null";
        }

        return null;
    }

    public static ChildTaskInfoBuilder newBuilder() {
        return new ChildTaskInfoBuilder();
    }

    public FileType getFileType() {
        return fileType;
    }

    /**
     * Gives an empty string rather than null when no file type is set.
     */
    public String getMimeType() {
        return fileType == null ? "" : fileType.getMimeType();
    }

    public DownloadTask getProcessor() {
        return processor;
    }

    public int getRevisionCode() {
        return revisionCode;
    }

    public String getSplitName() {
        return splitName;
    }

    /** File name without extension: the child's id. */
    public String getBaseName() {
        return getId();
    }

    /**
     * Directory is another name for the inherited save dir, so reading or setting either one
     * touches the same value.
     */
    public String getDirectory() {
        return getSaveDir();
    }

    public void setDirectory(String directory) {
        setSaveDir(directory);
    }

    /**
     * The file the child is saved to: its directory joined with its file name.
     */
    public String getFilePath() {
        return new java.io.File(getSaveDir(), getFileName()).getPath();
    }

    /**
     * Both setters forward to inherited TaskInfo setters under child-facing names.
     */
    public void setNetChannelProvider(app.download5.NetChannelProvider provider) {
        setChangeNetChannelType(provider);
    }

    public void setRateLimiter(RateLimiter rateLimiter) {
        setLimitSpeed(rateLimiter);
    }


    @Override
    public String toString() {
        return "ChildTaskInfo{" +
                "fileType=" + fileType +
                ", id='" + getId() + '\'' +
                ", downloadUrl='" + getDownloadUrl() + '\'' +
                ", saveDir='" + getSaveDir() + '\'' +
                ", fileName='" + getFileName() + '\'' +
                ", resourceType=" + resourceType +
                ", size=" + getSize() +
                ", checkCode='" + getCheckCode() + '\'' +
                ", preCheckCode='" + getPreCheckCode() + '\'' +
                ", splitName='" + splitName + '\'' +
                ", revisionCode=" + revisionCode +
                ", index=" + getIndex() +
                ", stopIfFailed=" + isStopIfFailed() +
                ", stopIfSuccess=" + isStopIfSuccess() +
                ", waitProcessResult=" + isWaitProcessResult() +
                ", processor=" + getProcessor() +
                '}';
    }

    /**
     * Argument order must match the TaskInfo constructor exactly. Several adjacent parameters
     * share a type (three booleans in a row, many Strings), so a swap would still compile but
     * store values in the wrong fields.
     */
    private ChildTaskInfo(ChildTaskInfo.ChildTaskInfoBuilder builder1) {
        super(builder1.index,
                builder1.stopIfFailed,
                builder1.stopIfSuccess,
                builder1.waitProcessResult,
                builder1.id,
                builder1.downloadUrl,
                builder1.saveDir,
                builder1.fileName,
                builder1.size,
                builder1.checkCode,
                builder1.preCheckCode,
                builder1.channelType,
                builder1.priority,
                builder1.verifyEnabled,
                builder1.buildError,
                builder1.headers,
                null,
                builder1.listener,
                null,
                builder1.resultHandler,
                builder1.blocks,
                builder1.versionTag,
                builder1.extras
        );
        this.fileType = builder1.fileType;
        resourceType = builder1.resourceType;
        splitName = builder1.splitName;
        revisionCode = builder1.revisionCode;
        processor = builder1.processor;
    }

    /**
     * Defaults are a base package file type, index 0, stop on failure but not on success, wait for
     * the process result, the default channel, priority 0, verification on, and empty strings for
     * URL, file name and check codes. id and saveDir start null. Because id and downloadUrl start
     * null and empty respectively, build fails unless setId and setDownloadUrl both receive
     * non-empty values.
     */
    public static final class ChildTaskInfoBuilder {
        private int index = 0;
        private boolean stopIfFailed = true;
        private boolean stopIfSuccess = false;
        private boolean waitProcessResult = true;
        private FileType fileType = FileTypes.PackageTypes.base;
        private String id;
        private String downloadUrl = "";
        private String saveDir;
        private String fileName = "";
        private ResourceType resourceType;
        private long size;
        private String checkCode = "";
        private String preCheckCode = "";
        private String splitName;
        private int revisionCode;
        private DownloadTask processor;


        private NetChannelType channelType = NetChannelType.DEFAULT;
        private int priority = 0;
        private boolean verifyEnabled = true;
        private MessageTransformer buildError = null;

        /**
         * Each builder starts with its own header map, which is handed to TaskInfo as is.
         */
        private Map<String, String> headers = new HashMap<>();

        private DownloadListener listener = null;
        private RateLimiter resultHandler;

        private List<FileBlock> blocks;
        private String versionTag = "";
        private HashMap<String, Object> extras;

        /**
         * Maps null to the empty string, since TextUtils.isEmpty treats both null and "" as empty.
         * A field set through these setters is therefore never null.
         */
        private String nullToEmpty(String s) {
            return TextUtils.isEmpty(s) ? "" : s;
        }

        /**
         * Every failure, including the validation exception thrown inside the try, is caught here.
         * It is rethrown as a new RequestBuildException of the same type, carrying the caught
         * exception's getMessage() as its reason.
         */
        public ChildTaskInfo build() throws RequestBuildException {
            try {
                ChildTaskInfo childTaskInfo = new ChildTaskInfo(this);
                String reason = ChildTaskInfo.validateChildTask(childTaskInfo, false);
                if (reason != null) {
                    throw new RequestBuildException(RequestBuildException.TYPE_CHILD_INVALED, reason);
                }
                return childTaskInfo;
            } catch (Throwable e) {
                e.printStackTrace();
                throw new RequestBuildException(RequestBuildException.TYPE_CHILD_INVALED, e.getMessage());
            }
        }

        public ChildTaskInfoBuilder setCheckCode(String checkCode) {
            this.checkCode = nullToEmpty(checkCode);
            return this;
        }

        public ChildTaskInfoBuilder setSaveDir(String saveDir) {
            this.saveDir = nullToEmpty(saveDir);
            return this;
        }

        public ChildTaskInfoBuilder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = nullToEmpty(downloadUrl);
            return this;
        }

        /**
         * A null type is ignored, keeping the base package default or whatever type was set
         * earlier.
         */
        public ChildTaskInfoBuilder setFileType(FileType fileType) {
            if (fileType == null) {
                return this;
            }
            this.fileType = fileType;
            return this;
        }

        public ChildTaskInfoBuilder setId(String id) {
            this.id = nullToEmpty(id);
            return this;
        }

        public ChildTaskInfoBuilder setPreCheckCode(String preCheckCode) {
            this.preCheckCode = nullToEmpty(preCheckCode);
            return this;
        }

        public ChildTaskInfoBuilder setFileName(String fileName) {
            this.fileName = nullToEmpty(fileName);
            return this;
        }

        /**
         * There is no range check here, so a negative size is stored as given.
         */
        public ChildTaskInfoBuilder setSize(long size) {
            this.size = size;
            return this;
        }

    }
}
