/*
 * Describes one download job: identity fields plus a root download stage whose fail and success
 * successors form a tree. The constructor walks that tree once, putting every reachable stage into
 * stageRequests and the download-type ones into downloadStages. The builder's build then runs
 * validateRequest and throws RequestBuildException with its message when a check fails, so build
 * returns only requests that passed.
 */
package task.download;

import android.text.TextUtils;

import com.nearme.thor.app.exception.RequestBuildException;

import app.download.state.DownloadStageRequest;
import stage.StageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载请求
 */
public class DownloadRequest {
    private final String id;
    private final String pkgName;
    private final int versionCode;
    private final String sessionId;
    /**
     * This is the builder's fresh empty map, and no setter fills it.
     */
    private final HashMap<String, Object> stateMap;
    private final boolean reserved;
    private final Map<String, Object> extras;
    private final DownloadStageRequest stageRequest;
    /**
     * Filled in depth-first order by addStage from the constructor; getStageRequests returns this
     * list object itself.
     */
    private ArrayList<StageRequest> stageRequests = new ArrayList<>();
    private ArrayList<DownloadStageRequest> downloadStages = new ArrayList<>();

    private DownloadRequest(DownloadRequestBuilder builder) {
        id = builder.id;
        pkgName = builder.pkgName;
        versionCode = builder.versionCode;
        sessionId = builder.sessionId;
        stateMap = builder.stateMap;
        reserved = builder.reserved;
        extras = builder.extras;
        stageRequest = builder.stageRequest;
        // Only the root is passed here, and addStage recurses into its successors; a null root
        // adds nothing and is then rejected by validateRequest.
        addStage(stageRequest);
    }
    
    /**
     * Returns null when the request is valid, otherwise a message for the first failed check: null
     * request, no root stage, empty id, root not of type download, then a non-empty message from
     * the root stage's own validate.
     */
    public static String validateRequest(DownloadRequest request) {
        if (request == null)
            return "request is null";
        if (request.getStageRequest() == null)
            return "stageRequest is null";
        if (TextUtils.isEmpty(request.getId()))
            return "request id is null";
        if (!request.getStageRequest().getStageType().equals("download"))
            return "not start from download stage";
        String validateMsg = request.getStageRequest().validate();
        if (!TextUtils.isEmpty(validateMsg))
            return "stage unsatisfied : " + validateMsg;
        return null;
    }

    /**
     * The fail branch is visited before the success branch, so for a root D with fail F and
     * success S, where S has success S2, stageRequests becomes D, F, S, S2.
     */
    private void addChildStages(StageRequest stageRequest) {
        if (stageRequest.getNextFailStage() != null)
            addStage(stageRequest.getNextFailStage());
        if (stageRequest.getNextSuccStage() != null)
            addStage(stageRequest.getNextSuccStage());
    }

    /**
     * No visited set is kept, so a stage reachable along two branches is added once per branch.
     */
    private void addStage(StageRequest request) {
        if (request == null)
            return;
        this.stageRequests.add(request);
        // The cast relies on every stage of type download being a DownloadStageRequest instance.
        if (request.getStageType().equals("download"))
            this.downloadStages.add((DownloadStageRequest)request);
        addChildStages(request);
    }

    public static DownloadRequestBuilder newBuilder() {
        return new DownloadRequestBuilder();
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public DownloadStageRequest getStageRequest() {
        return stageRequest;
    }

    public ArrayList<StageRequest> getStageRequests() {
        return stageRequests;
    }

    public boolean isReserved() {
        return reserved;
    }

    @Override
    public String toString() {
        return "DownloadRequest{" + "mId='" + getId() + '\'' + ", mPkgName=" + pkgName + "', mVersionCode="
            + versionCode + "', mSessionId='" + sessionId + '\'' + ", mIsReserved=" + reserved + "', mStageRequest="
            + stageRequest + '}';
    }

    public static class DownloadRequestBuilder {
        private String id;
        /**
         * Defaults are an empty package name, version 0 and reserved true; sessionId and extras
         * have no setter and stay null.
         */
        private String pkgName = "";
        private int versionCode;
        private String sessionId;
        private final HashMap<String, Object> stateMap = new HashMap<>();
        private Map<String, Object> extras;
        private boolean reserved = true;
        private DownloadStageRequest stageRequest;

        public DownloadRequestBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public DownloadRequestBuilder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public DownloadRequestBuilder setStageRequest(DownloadStageRequest stageRequest) {
            this.stageRequest = stageRequest;
            return this;
        }

        public DownloadRequestBuilder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        /**
         * The whole request, stage walk included, is built before validation, so an invalid one is
         * discarded instead of returned.
         */
        public DownloadRequest build() throws RequestBuildException {
            DownloadRequest request = new DownloadRequest(this);
            String validateMsg = DownloadRequest.validateRequest(request);
            if (validateMsg != null)
                throw new RequestBuildException(RequestBuildException.TYPE_TASK_INVALED , validateMsg);
            return request;
        }

    }
}
