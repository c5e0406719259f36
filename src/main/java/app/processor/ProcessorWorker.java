/*
 * A stage builder that can be started on a given Looper with a RequestConfig and reports to a
 * TaskManager.
 */
package app.processor;

import android.os.Looper;

import stage.StageBuilder;
import task.download.RequestConfig;
import task.download.TaskManager;

public interface ProcessorWorker extends StageBuilder {

    void startOnLooper(Looper looper, RequestConfig config);

    void setCallback(TaskManager callback);

}
