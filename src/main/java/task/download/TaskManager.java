/*
 * Contract for creating and finding download tasks by id under a shared RequestConfig and
 * concurrency setting, plus maps of running tasks and workers; ErrorCallback reports failures.
 */
package task.download;

import app.processor.ProcessorWorker;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public interface TaskManager {
    TaskManager withConfig(RequestConfig requestConfig);

    RequestConfig getConfig();

    DownloadTask getTask(String id);

    DownloadTask createTask(DownloadRequest request);

    void setConcurrency(int concurrency);

    ConcurrentHashMap<String, DownloadTask> getRunningTasks();

    HashMap<String, ProcessorWorker> getTaskMap();

    public interface ErrorCallback {
        public void onError(Exception e, String msg);
    }
}
