/*
 * Extends the download callbacks with a string type, a file path, an observer hook, setters for
 * task info and the parent task, and copy() to produce another DownloadTask.
 */
package app.download3;

import app.download.state.DownloadStage;
import app.download.file.ChildTaskInfo;
import app.processor.ProcessorTaskInfo;

public interface DownloadTask extends DownloadListener {

    String getType();

    void setType(String type);

    DownloadTask copy();


    void addListener(DownloadStage mDownloadObserver);

    /**
     * Takes app.download2.DownloadTask, a different type from this interface despite the shared
     * simple name.
     */
    void setStatus(app.download2.DownloadTask task);

    String getFilePath();

    void setTaskInfo(ProcessorTaskInfo processorTaskInfo);

    void setParentTask(ChildTaskInfo childTaskInfo);

}
