/*
 * The same dispatch record as ProcessorCompletion plus the Task listener. ProcessorDispatcher
 * builds it when resuming a child: for onRetry when the child is prepared, and for onPaused when
 * it has started.
 */
package app.processor;

import app.download.file.ChildTaskInfo;
import app.download3.DownloadTask;
import app.task.thread.Task;

import com.nearme.thor.platform.listener.ChildDownloadSnapShot;

public final class ProcessorCompletionWithListener implements ProcessorCallback {

    public final ProcessorDispatcher dispatcher;
    public final DownloadTask processor;
    public final ChildTaskInfo task;
    public final ChildDownloadSnapShot snapshot;
    public final Task listener;

    public ProcessorCompletionWithListener(ProcessorDispatcher dispatcher, DownloadTask processor, ChildTaskInfo task, ChildDownloadSnapShot snapshot, Task listener) {
        this.dispatcher = dispatcher;
        this.processor = processor;
        this.task = task;
        this.snapshot = snapshot;
        this.listener = listener;
    }

}
