/*
 * Gets a task together with a TaskSnapshot of its state when it updates.
 */
package task.download;

public interface TaskCallback {
    void onTaskUpdated(DownloadTask task, TaskSnapshot snapshot);
}
