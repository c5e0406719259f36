/*
 * Immutable record of the dispatcher, processor, child task and snapshot for one dispatch.
 * ProcessorDispatcher hands it to the processor as its callback on the start, complete and pause
 * paths.
 */
package app.processor;

import app.download.file.ChildTaskInfo;
import app.download3.DownloadTask;

import com.nearme.thor.platform.listener.ChildDownloadSnapShot;

public final class ProcessorCompletion implements ProcessorCallback {

    public final ProcessorDispatcher dispatcher;
    public final DownloadTask processor;
    public final ChildTaskInfo task;
    public final ChildDownloadSnapShot snapshot;

    public ProcessorCompletion(ProcessorDispatcher dispatcher, DownloadTask processor, ChildTaskInfo task, ChildDownloadSnapShot snapshot) {
        this.dispatcher = dispatcher;
        this.processor = processor;
        this.task = task;
        this.snapshot = snapshot;
    }

}
