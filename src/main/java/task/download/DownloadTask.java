/*
 * Contract for one download task: start, cancel or clear it, attach extras, listeners and a
 * chained TaskCallback, and reach its TaskManager.
 */
package task.download;

import download.api.DownloadOrderRule;

import java.util.Map;

public interface DownloadTask {
    public void clear();

    public void start();

    public boolean isStarted();

    public void cancel();

    public String getId();

    public void setExtras(Map<String, Object> extras);

    public void setForeground(boolean foreground);

    public void addListener(DownloadOrderRule callback);

    public DownloadTask withCallback(TaskCallback callback);

    public TaskManager getTaskManager();

}
