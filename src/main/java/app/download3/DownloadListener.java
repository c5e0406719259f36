/*
 * Callbacks a download processor receives for a child download's lifecycle events. Every method
 * takes the child task info, its download snapshot and a ProcessorCallback. onPaused and onRetry
 * also receive the running Task, and onProgress receives a ProcessorSnapshot. onStopped is the
 * only method with an empty default body, so implementers need not override it.
 */
package app.download3;

import com.nearme.thor.platform.listener.ChildDownloadSnapShot;

import app.task.thread.Task;

import app.download.file.ChildTaskInfo;
import app.processor.ProcessorCallback;
import app.processor.ProcessorSnapshot;

public interface DownloadListener {

    void onPrepared(ChildTaskInfo task, ChildDownloadSnapShot downloadSnapShot, ProcessorCallback callback);

    void onCompleted(ChildTaskInfo task, ChildDownloadSnapShot downloadSnapShot, ProcessorCallback callback);

    void onFailed(ChildTaskInfo task, ChildDownloadSnapShot downloadSnapShot, ProcessorCallback callback);

    /** The child download was stopped (paused) while this processor worked on it. */
    default void onStopped(ChildTaskInfo task, ChildDownloadSnapShot downloadSnapShot, ProcessorCallback callback) {
    }

    /**
     * Unlike onStopped, this method has no default, so every implementer must handle pauses, with
     * the running Task in hand.
     */
    void onPaused(ChildTaskInfo task, ChildDownloadSnapShot downloadSnapShot, Task runningTask, ProcessorCallback callback);

    void onRetry(ChildTaskInfo task, ChildDownloadSnapShot downloadSnapShot, Task runningTask, ProcessorCallback callback);

    void onProgress(ChildTaskInfo task, ChildDownloadSnapShot downloadSnapShot, ProcessorCallback processorCallback, ProcessorSnapshot processorSnapshot);

}
