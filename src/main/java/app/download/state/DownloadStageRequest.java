/*
 * Describes one download stage under the stage type "download": an ordered list of child task
 * requests plus a flag for checking local files before downloading. Instances come only from the
 * nested Builder. validate adds two checks to the base ones: the list must be non-empty, and each
 * child must pass ChildTaskInfo.validateChildTask. Lookups by id scan the whole list, and the list
 * accessors either copy it or return the live list.
 */
package app.download.state;

import android.text.TextUtils;

import com.nearme.thor.app.exception.RequestBuildException;

import app.download.file.ChildTaskInfo;

import java.util.ArrayList;
import java.util.List;

import stage.StageRequest;

/**
 * description : download stage request
 */
public class DownloadStageRequest extends StageRequest {
    /**
     * The Builder's list is taken by reference. getChildRequestArrayList hands it out live, and
     * DownloadStage.checkRequests edits its elements in place.
     */
    private ArrayList<ChildTaskInfo> childRequests;
    private boolean preCheckLocalFile;

    public static DownloadStageRequest.Builder builder() {
        return new DownloadStageRequest.Builder();
    }

    /**
     * Returns the first error message found, or null. Base errors come first, then an empty or
     * null list, then the first invalid child in list order.
     */
    @Override
    public String validate() {
        String superError = super.validate();
        if (superError != null) {
            return superError;
        }
        ArrayList<ChildTaskInfo> list = getChildRequestArrayList();
        if (list == null || list.size() <= 0) {
            return getStageId() + "# ChildTaskInfos is null";
        }
        for (int i = 0; i < list.size(); i++) {
            ChildTaskInfo childTaskInfo = list.get(i);
            String error = ChildTaskInfo.validateChildTask(childTaskInfo, true);
            if (error != null) {
                return getStageId() + "# child " +  childTaskInfo + " unsatisfied : " + error;
            }
        }
        return null;
    }

    public ChildTaskInfo getChildRequest(int position) {
        return childRequests.get(position);
    }

    public ChildTaskInfo getChildRequestById(String id) {
        // Returns null for a null or empty id. When ids repeat, the last match wins because the
        // loop never stops early.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        ChildTaskInfo request = null;
        for (int i = 0; i < getChildCount(); i++) {
            ChildTaskInfo temp = getChildRequest(i);
            if (id.equals(temp.getId())) {
                request = temp;
            }
        }
        return request;
    }

    public List<ChildTaskInfo> getChildTasks() {
        return getChildRequestList();
    }

    public ChildTaskInfo getChildTask(String id) {
        return getChildRequestById(id);
    }

    public ChildTaskInfo getChildTaskInfo(String id) {
        return getChildRequestById(id);
    }

    public int getChildCount() {
        return childRequests.size();
    }

    public List<ChildTaskInfo> getChildRequestList() {
        // Builds a fresh list on each call, so adding to it leaves the request unchanged, though
        // the elements are shared.
        List<ChildTaskInfo> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            result.add(getChildRequest(i));
        }
        return result;
    }

    public ArrayList<ChildTaskInfo> getChildRequestArrayList() { return childRequests; }

    public boolean isPreCheckLocalFile() { return preCheckLocalFile; }

    @Override
    public String toString() {
        return "DownloadStageRequest{" + "groupInfo=" + childRequests + ", stageId='" + getStageId() + '\'' +
            ", preCheckLocalFile='" + isPreCheckLocalFile() + '\'' +
            ", nextSuccStage=" + getNextSuccStage() + ", nextFailStage=" + getNextFailStage() + '}';
    }

    private DownloadStageRequest(DownloadStageRequest.Builder builder) {
        super("download", builder.stageId);
        this.childRequests = builder.childRequests;
        this.preCheckLocalFile = builder.preCheckLocalFile;
    }

    public static class Builder {
        private ArrayList<ChildTaskInfo> childRequests;
        private String stageId;
        private boolean preCheckLocalFile;

        public Builder() {
            childRequests = new ArrayList<>();
            // The builder has no setter for this flag, so every built request has the local-file
            // check on.
            preCheckLocalFile = true;
        }

        public DownloadStageRequest.Builder addChildRequest(ChildTaskInfo childRequest) {
            childRequests.add(childRequest);
            return this;
        }

        public DownloadStageRequest.Builder setStageId(String stageId) {
            this.stageId = stageId;
            return this;
        }

        /**
         * Performs no checks itself; a null stageId or an empty list is only reported later by
         * validate.
         */
        public DownloadStageRequest build() throws RequestBuildException {
            return new DownloadStageRequest(this);
        }
    }
}
