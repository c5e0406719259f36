/*
 * Routes lifecycle events for a stage's child tasks to the processor attached to each child.
 * Public methods find the child and its ChildDownloadSnapShot by child id. A private dispatch
 * method then calls one processor hook, passing a completion record that carries the same context
 * back. A null processor means the event is dropped silently. initProcessors wires each processor
 * to its child, the shared task info, the download task and the stage.
 */
package app.processor;

import android.text.TextUtils;

import app.download.file.ChildTaskInfo;
import app.download.state.DownloadSnapShot;
import app.download.state.DownloadStage;
import app.download3.DownloadTask;
import app.task.thread.Task;

import com.nearme.thor.platform.listener.ChildDownloadSnapShot;

import java.util.HashMap;
import java.util.List;

import thor.util.DownloadLogUtil;

public class ProcessorDispatcher {

    private void dispatchStart(ChildTaskInfo childTaskInfo, ChildDownloadSnapShot snapShot, DownloadTask processor) {
        if (processor == null) {
            return;
        }
        processor.onPrepared(childTaskInfo, snapShot, new ProcessorCompletion(this, processor, childTaskInfo, snapShot));
    }

    private void dispatchChildDownloaded(ChildTaskInfo childTaskInfo, ChildDownloadSnapShot snapShot, DownloadTask processor, HashMap<String, ProcessorSnapshot> snapshotMap) {
        if (processor == null) {
            return;
        }
        // Looks up this processor's saved snapshot in the child's map by file path. A null map or
        // a missing entry passes null to onProgress.
        ProcessorSnapshot processorSnapshot = snapshotMap != null ? snapshotMap.get(processor.getFilePath()) : null;
        DownloadLogUtil.logWarn("ProcessorDispatcher", "processor ChildDownloaded :" + processor);
        processor.onProgress(childTaskInfo, snapShot, new ProcessorCompletionWithMap(this, processor, childTaskInfo, snapShot, snapshotMap), processorSnapshot);
    }

    private void dispatchWithListener(ChildTaskInfo childTaskInfo, ChildDownloadSnapShot snapShot, Task listener, DownloadTask processor) {
        if (processor == null) {
            return;
        }
        processor.onPaused(childTaskInfo, snapShot, listener, new ProcessorCompletionWithListener(this, processor, childTaskInfo, snapShot, listener));
    }

    private void dispatchComplete(ChildTaskInfo childTaskInfo, ChildDownloadSnapShot snapShot, DownloadTask processor) {
        if (processor == null) {
            return;
        }
        // completeChild arrives here and calls the processor's onFailed hook with a plain
        // ProcessorCompletion.
        processor.onFailed(childTaskInfo, snapShot, new ProcessorCompletion(this, processor, childTaskInfo, snapShot));
    }

    private void dispatchError(ChildTaskInfo childTaskInfo, ChildDownloadSnapShot snapShot, DownloadTask processor) {
        if (processor == null) {
            return;
        }
        // Reached from pauseAll for paused children; calls the processor's onStopped hook.
        processor.onStopped(childTaskInfo, snapShot, new ProcessorCompletion(this, processor, childTaskInfo, snapShot));
    }

    private void dispatchRetry(ChildTaskInfo childTaskInfo, ChildDownloadSnapShot snapShot, Task listener, DownloadTask processor) {
        if (processor == null) {
            return;
        }
        processor.onRetry(childTaskInfo, snapShot, listener, new ProcessorCompletionWithListener(this, processor, childTaskInfo, snapShot, listener));
    }

    /**
     * A null child list does nothing, and children without a processor are skipped. Every
     * processor receives the same taskInfo callback.
     */
    public void initProcessors(app.download2.DownloadTask downloadTask, DownloadStage stage, List<ChildTaskInfo> childTasks, ProcessorCallback taskInfo) {
        if (childTasks == null) {
            return;
        }
        for (int j = 0; j < childTasks.size(); j++) {
            ChildTaskInfo childTaskInfo = childTasks.get(j);
            DownloadTask processor = childTaskInfo.getProcessor();
            if (processor != null) {
                processor.setTaskInfo(taskInfo);
                processor.setParentTask(childTaskInfo);
                initChildProcessor(downloadTask, stage, childTaskInfo, processor, 0);
            }
        }
    }

    // Walks the processor chain, assigning an id "<childId>_<index>" to each processor lacking one.
    private void initChildProcessor(app.download2.DownloadTask downloadTask, DownloadStage stage, ChildTaskInfo childTaskInfo, DownloadTask processor, int i) {
        if (processor == null) {
            return;
        }
        if (downloadTask == null) {
            return;
        }
        // Runs for each processor reached along the chain, not only the first. Each gets the
        // status and stage listener, and gets a type string if its file path is empty.
        processor.setStatus(downloadTask);
        processor.addListener(stage);
        if (TextUtils.isEmpty(processor.getFilePath())) {
            processor.setType(childTaskInfo.getId() + "_" + i);
            DownloadLogUtil.logWarn("ProcessorDispatcher", "initChildProcessor" + processor.getType() + "setProcessorId:" + childTaskInfo.getId() + "_" + i);
        }
        // Recursion continues on processor.copy() with i one higher, and stops only when copy()
        // returns null. For example, a child with id 7 gives types 7_0, 7_1 and so on.
        initChildProcessor(downloadTask, stage, childTaskInfo, processor.copy(), i + 1);
    }

    public void startAll(DownloadStage stage, DownloadSnapShot downloadSnapShot) {
        for (ChildTaskInfo child : stage.getStageRequest().getChildTasks()) {
            // Null entries are skipped. A child with no snapshot entry still reaches onPrepared,
            // with a null snapshot.
            if (child == null) {
                continue;
            }
            dispatchStart(child, (ChildDownloadSnapShot) downloadSnapShot.getChildSnapShots().get(child.getId()), child.getProcessor());
        }
    }

    /**
     * Dispatches the child-downloaded event to the processor of the given child task.
     */
    public void startChild(DownloadStage stage, DownloadSnapShot downloadSnapShot, String id) {
        ChildTaskInfo childTaskInfo = stage.getStageRequest().getChildTask(id);
        if (childTaskInfo == null) {
            return;
        }
        // The snapshot and the per-child processor map are looked up by the same child id, and
        // either may be null.
        ChildDownloadSnapShot childProgress = (ChildDownloadSnapShot) downloadSnapShot.getChildSnapShots().get(id);
        HashMap<String, HashMap<String, ProcessorSnapshot>> processorInfoMap = downloadSnapShot.getProcessorSnapshots();
        HashMap<String, ProcessorSnapshot> processorInfos = processorInfoMap != null ? processorInfoMap.get(id) : null;
        dispatchChildDownloaded(childTaskInfo, childProgress, childTaskInfo.getProcessor(), processorInfos);
    }

    public void completeChild(DownloadStage stage, DownloadSnapShot downloadSnapShot, String id) {
        ChildTaskInfo child = stage.getStageRequest().getChildTask(id);
        if (child == null) {
            return;
        }
        dispatchComplete(child, (ChildDownloadSnapShot) downloadSnapShot.getChildSnapShots().get(child.getId()), child.getProcessor());
    }

    public void resumeChild(DownloadStage stage, DownloadSnapShot downloadSnapShot, String id, Task listener) {
        ChildTaskInfo child = stage.getStageRequest().getChildTask(id);
        ChildDownloadSnapShot child1 = (ChildDownloadSnapShot) downloadSnapShot.getChildSnapShots().get(id);
        // Nothing is dispatched unless both the child and its snapshot exist.
        if (child == null || child1 == null) {
            return;
        }
        // Prepared is tested before started, so a snapshot reporting both goes to onRetry, and one
        // reporting neither is ignored.
        if (child1.isPrepared()) {
            dispatchRetry(child, child1, listener, child.getProcessor());
        } else if (child1.isStarted()) {
            dispatchWithListener(child, child1, listener, child.getProcessor());
        }
    }

    public void pauseAll(DownloadStage stage, DownloadSnapShot downloadSnapShot) {
        for (ChildTaskInfo child : stage.getStageRequest().getChildTasks()) {
            if (child == null) {
                continue;
            }
            ChildDownloadSnapShot snapShot = (ChildDownloadSnapShot) downloadSnapShot.getChildSnapShots().get(child.getId());
            // Only children whose snapshot says paused get the event; others, and children with no
            // snapshot, are left alone.
            if (snapShot != null && snapShot.isPaused()) {
                dispatchError(child, snapShot, child.getProcessor());
            }
        }
    }
}
