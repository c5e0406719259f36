/*
 * Stores per-task download snapshots as small JSON files under the task manager's save directory
 * and reads them back. Saves run on one background thread, so they execute in submission order,
 * while loading and parsing run on the caller's thread. Most failures are caught and turn into
 * null, false or an empty string rather than exceptions.
 */
package thor.util;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.download.state.DownloadSnapShot;
import stage.StageStatus;
import task.download.DownloadTask;
import task.download.TaskManager;
import task.download.TaskSnapshot;

public class SnapshotHelper {
    /**
     * A single worker thread named Thread-DownloadSave keeps queued saves and deletes strictly
     * ordered.
     */
    private final static ExecutorService saveExecutor =
            Executors.newSingleThreadExecutor((Runnable r) -> createSaveThread(r));


    public static void deleteTaskSnapshot(final DownloadTask task) {
        // The immediate delete removes the file before this returns. The queued delete runs after
        // any save submitted earlier, so that save cannot leave the file behind.
        deleteLocalSnapshot(task.getTaskManager(), task.getId());
        saveExecutor.execute(() -> deleteSnapshotQuietly(task));
    }

    private static boolean deleteLocalSnapshot(TaskManager taskManager, String id) {
        boolean result = false;
        try {
            String filePath = getSnapshotPath(taskManager, id);
            Logger2.logWarn("SnapshotHelper", "deleteLocalTaskSnapshot :" + filePath);
            // deleteFileByPath catches its own failures, so result is true whenever the path could
            // be built, even if the file remained.
            FileUtil2.deleteFileByPath(filePath);
            result = true;
        } catch (Throwable th) {
            Logger2.logWarn("SnapshotHelper", "deleteLocalTaskSnapshot failed:" + th.getMessage());
        }
        return result;
    }


    public static TaskSnapshot loadLocalSnapshot(TaskManager taskManager, String key) {
        TaskSnapshot localTaskSnapshot = null;
        try {
            String filePath = getSnapshotPath(taskManager, key);
            boolean exist = FileUtil2.fileExists(filePath);
            if (exist) {
                // Dropping line breaks while reading is harmless here because JSONObject.toString
                // writes single-line JSON.
                String taskSnapShotStr = FileUtil2.readFileToString(filePath).toString();
                localTaskSnapshot = parseTaskSnapshot(taskSnapShotStr);
            }
        } catch (Throwable th) {
            Logger2.logWarn("SnapshotHelper", "getLocalTaskSnapshot failed:" + th.getMessage());
        }
        return localTaskSnapshot;
    }

    public static TaskSnapshot loadTaskSnapshot(final DownloadTask task) {
        TaskManager manager = task.getTaskManager();
        return loadLocalSnapshot(manager, task.getId());
    }

    private static String getSnapshotPath(TaskManager taskManager, String id) {
        // Example: save dir /data/dl and id 42 give /data/dl/.snapshot/42.tss.
        return taskManager.getConfig().getSaveDir() + File.separator + ".snapshot" + File.separator + id + ".tss";
    }

    public static TaskSnapshot parseTaskSnapshot(String snapShotJson) {
        if (TextUtils.isEmpty(snapShotJson)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(snapShotJson);
            // optString yields an empty string for a missing key, so a file with fewer fields
            // still parses. The fourth TaskSnapshot argument is not written by snapshotToJson, so
            // it is passed as null.
            String currentStageId = json.optString("currentStageId");
            StageStatus stageStatus = StageStatus.fromKey(json.optString("stageStatus"));
            DownloadSnapShot latestDownloadSnapShot = DownloadSnapShot.fromJson(json.optJSONObject("latestDownloadSnapShot"));
            String taskStatus = json.optString("taskStatus");
            return new TaskSnapshot(currentStageId, stageStatus, latestDownloadSnapShot, null, taskStatus);
        } catch (Throwable th) {
            // Malformed JSON is logged together with the raw text and yields null.
            Logger2.logWarn("SnapshotHelper", "TaskSnapShot json2 failed:" + th.getMessage() + ":" + snapShotJson);
        }
        return null;
    }

    private static void deleteSnapshotQuietly(final DownloadTask task) {
        deleteLocalSnapshot(task.getTaskManager(), task.getId());
    }

    private static void saveSnapshotInternal(TaskSnapshot snapshot, DownloadTask task) {
        writeSnapshotFile(snapshot, task.getTaskManager(), task.getId());
    }


    private static Thread createSaveThread(Runnable runnable) {
        return new Thread(runnable, "Thread-DownloadSave");
    }

    public static void saveTaskSnapshot(final TaskSnapshot snapshot, final DownloadTask tsk) {
        // The lambda captures the snapshot reference, so it is serialized when the worker reaches
        // it, not at the time of this call.
        saveExecutor.execute(() -> saveSnapshotInternal(snapshot, tsk));
    }

    private static boolean writeSnapshotFile(TaskSnapshot snapshot, TaskManager taskManager, String id) {
        try {
            // An empty string comes only from a null snapshot; then nothing is written and false
            // is returned.
            String snapshotJson = snapshotToJson(snapshot);
            if (!TextUtils.isEmpty(snapshotJson)) {
                String snapshotPath = getSnapshotPath(taskManager, id);
                FileUtil2.writeFile(snapshotPath, snapshotJson);
                return true;
            }
        } catch (Throwable e) {
            Logger2.logWarn("SnapshotHelper", "saveTaskSnapshotToLocal failed:" + e.getMessage());
        }
        return false;
    }


    public static String snapshotToJson(TaskSnapshot snapShot) {
        if (snapShot == null) {
            Logger2.logWarn("SnapshotHelper", "TaskSnapShot is empty:");
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        // A failure part way through leaves the fields already put, so a partial object can still
        // be returned and saved.
        try {
            jsonObject.put("currentStageId", snapShot.getStageId());
            jsonObject.put("stageStatus", StageStatus.toKey(snapShot.getStageStatus()));
            jsonObject.put("latestDownloadSnapShot", DownloadSnapShot.toJson(snapShot.getDownloadSnapshot()));
            jsonObject.put("taskStatus", snapShot.getTaskStatus());
        } catch (Throwable e) {
            Logger2.logWarn("SnapshotHelper", "TaskSnapShot 2Json failed:" + e.getMessage());
        }

        return jsonObject.toString();
    }

}
