/*
 * Dispatch record for the child-downloaded event. Besides dispatcher, processor, child task and
 * snapshot, it carries the child's map of ProcessorSnapshot keyed by processor file path, which
 * may be null.
 */
package app.processor;

import app.download.file.ChildTaskInfo;
import app.download3.DownloadTask;

import com.nearme.thor.platform.listener.ChildDownloadSnapShot;

import java.util.HashMap;

public final class ProcessorCompletionWithMap implements ProcessorCallback {

    public final ProcessorDispatcher dispatcher;
    public final DownloadTask processor;
    public final ChildTaskInfo task;
    public final ChildDownloadSnapShot snapshot;
    public final HashMap snapshotMap;

    public ProcessorCompletionWithMap(ProcessorDispatcher dispatcher, DownloadTask processor, ChildTaskInfo task, ChildDownloadSnapShot snapshot, HashMap snapshotMap) {
        this.dispatcher = dispatcher;
        this.processor = processor;
        this.task = task;
        this.snapshot = snapshot;
        this.snapshotMap = snapshotMap;
    }

}
