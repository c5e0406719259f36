/*
 * Holds one persisted picture of a download stage: the inner download snapshot, processor
 * snapshots keyed by child id and then processor id, the latest processor id per child, and the
 * stage id. fromJson and toJson convert it to and from a JSONObject with the keys stageId,
 * innerDownloadSnapShot, processorSnapshots and latestProcessors. The inner part goes through
 * SnapShotHelper and each processor entry goes through ProcessorSnapshot. The getters read
 * children, error, finished list and status from the inner snapshot, so callers need not reach
 * into it. The constructor stores the two maps as passed, so a snapshot shares them with whoever
 * built it.
 */
package app.download.state;

import com.nearme.thor.platform.listener.ChildDownloadSnapShot;
import com.nearme.thor.platform.listener.DownloadErrorInfo;
import com.nearme.thor.platform.listener.DownloadStatus;
import com.nearme.thor.platform.listener.InnerDownloadSnapShot;
import com.nearme.thor.platform.listener.SnapShotHelper;

import app.processor.ProcessorSnapshot;
import thor.util.DownloadLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * description ： download stage snap short for persist
 */
public class DownloadSnapShot {
    /**
     * Never null after construction: the constructor puts a fresh InnerDownloadSnapShot in place
     * of a null argument, so the delegating getters below call it without checks.
     */
    private final InnerDownloadSnapShot innerSnapShot;
    // <childInfoId - <processId - processorSnapshot>>
    private final HashMap<String, HashMap<String, ProcessorSnapshot>> processorSnapshots;
    // <childInfoId - processId>
    private final HashMap<String, String> latestProcessors;
    private final String stageId;

    public DownloadSnapShot(InnerDownloadSnapShot snapShot,
        HashMap<String, HashMap<String, ProcessorSnapshot>> processorSnapshots,
        HashMap<String, String> latestProcessors, String stageId) {
        this.innerSnapShot = snapShot != null ? snapShot : new InnerDownloadSnapShot("");
        // Kept by reference, not copied, so later changes the owning stage makes to these maps
        // also show through this snapshot.
        this.processorSnapshots = processorSnapshots;
        this.latestProcessors = latestProcessors;
        this.stageId = stageId;
    }

    /**
     * Returns null when the object is null, lacks stageId, or any read throws, and logs the raw
     * JSON on failure. A missing innerDownloadSnapShot key makes getJSONObject throw, so that case
     * also ends in null. Missing processorSnapshots or latestProcessors keys give empty maps,
     * never null ones.
     */
    public static DownloadSnapShot fromJson(JSONObject object) {
        if (object == null || !object.has("stageId")) {
            return null;
        }
        String stageId = "";
        try {
            stageId = object.getString("stageId");
            JSONObject snJson = object.getJSONObject("innerDownloadSnapShot");
            InnerDownloadSnapShot snapShot = SnapShotHelper.INSTANCE.jsonToInnerDownloadSnapShot(snJson);
            HashMap<String, HashMap<String, ProcessorSnapshot>> processorSnapshots = new HashMap<>();
            if (object.has("processorSnapshots")) {
                JSONObject json = object.getJSONObject("processorSnapshots");
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject processorJson = json.getJSONObject(key);
                    HashMap<String, ProcessorSnapshot> processorSnapshotHashMap = new HashMap<>();
                    if (processorJson != null) {
                        for (Iterator<String> pmit = processorJson.keys(); pmit.hasNext(); ) {
                            String pmKey = pmit.next();
                            JSONObject innerJson = processorJson.getJSONObject(pmKey);
                            if (innerJson != null) {
                                // Each nested entry is rebuilt by ProcessorSnapshot.fromJson. A
                                // child's map is added below even when it ends up empty.
                                processorSnapshotHashMap.put(pmKey, ProcessorSnapshot.fromJson(innerJson));
                            }
                        }
                    }
                    processorSnapshots.put(key, processorSnapshotHashMap);
                }
            }
            HashMap<String, String> latestProcessors = new HashMap<>();
            if (object.has("latestProcessors")) {
                JSONObject json = object.getJSONObject("latestProcessors");
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // optString gives the string form of a non-string value rather than failing.
                    latestProcessors.put(key, json.optString(key));
                }
            }
            return new DownloadSnapShot(snapShot, processorSnapshots, latestProcessors, stageId);
        } catch (Exception e) {
            DownloadLogUtil.logWarn("DownloadSnapShot", "fromJson failed:" + object + ":" + e.getMessage());
            return null;
        }
    }

    /**
     * Null in, null out. Write errors are only logged, so the returned object may be partly
     * filled. For example, if converting the inner snapshot throws, the result holds only stageId.
     */
    public static JSONObject toJson(DownloadSnapShot snapShot) {
        if (snapShot == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("stageId", snapShot.getStageId());
            json.put("innerDownloadSnapShot",
              SnapShotHelper.INSTANCE.innerDownloadSnapShotToJson(snapShot.getInnerDownloadSnapShot()));
            JSONObject processorSnapshots = new JSONObject();
            HashMap<String, HashMap<String, ProcessorSnapshot>> snapshots = snapShot.getProcessorSnapshots();
            // Null maps are written as empty objects, so a round trip through fromJson gives empty
            // maps rather than null.
            if (snapshots != null) {
                for (String key : snapshots.keySet()) {
                    JSONObject temp = new JSONObject();
                    HashMap<String, ProcessorSnapshot> innerSnapshots = snapshots.get(key);
                    if (innerSnapshots != null) {
                        for (String childKey : innerSnapshots.keySet()) {
                            temp.put(childKey, ProcessorSnapshot.toJson(innerSnapshots.get(childKey)));
                        }
                    }
                    processorSnapshots.put(key, temp);
                }
            }
            json.put("processorSnapshots", processorSnapshots);
            HashMap<String, String> latestProcessors = snapShot.getLatestProcessors();
            JSONObject latestJson = new JSONObject();
            if (latestProcessors != null) {
                for (String key : latestProcessors.keySet()) {
                    latestJson.put(key, latestProcessors.get(key));
                }
            }
            json.put("latestProcessors", latestJson);
        } catch (Exception e) {
            DownloadLogUtil.logWarn("DownloadSnapShot", "2Json failed:" + e.getMessage() + "#" + snapShot);
        }
        return json;
    }

    public ConcurrentHashMap<String, ChildDownloadSnapShot> getChildSnapShots() {
        return innerSnapShot.getChilds();
    }

    public DownloadErrorInfo getInnerSnapShotReason() {
        return innerSnapShot.getError();
    }

    /**
     * The child ids here are the inner snapshot's finished list, which
     * DownloadStage.recoverSnapShot walks to restore file info.
     */
    public List<String> getChildIds() {
        return innerSnapShot.getFinished();
    }

    public InnerDownloadSnapShot getInnerDownloadSnapShot() {
        return innerSnapShot;
    }

    public HashMap<String, String> getLatestProcessors() {
        return latestProcessors;
    }

    public HashMap<String, HashMap<String, ProcessorSnapshot>> getProcessorSnapshots() {
        return processorSnapshots;
    }

    public String getStageId() {
        return stageId;
    }

    /**
     * Reports UNINITIALIZED when the inner snapshot has no status yet, so callers can compare the
     * result with equals without a null check.
     */
    public DownloadStatus getStatus() {
        return innerSnapShot == null || innerSnapShot.getStatus() == null ? DownloadStatus.UNINITIALIZED : innerSnapShot.getStatus();
    }

    @Override
    public String toString() {
        return "DownloadSnapShot{" + "mInnerDownloadSnapShot=" + innerSnapShot + ", mProcessorSnapshots="
            + processorSnapshots + ", mLatestProcessors=" + latestProcessors + ", mStageId='" + stageId + '\'' + '}';
    }
}
