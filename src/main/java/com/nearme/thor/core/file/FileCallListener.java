/*
 * Callbacks a FileCall reports through: start, success, failure, pause and finish carry a
 * FileResponse, and per-block start and completion carry a BlockInfo.
 */
package com.nearme.thor.core.file;

public interface FileCallListener {

    /**
     * 任务成功回调
     */
    void onSuccess(FileCall task, FileResponse res);

    /**
     * 任务失败回调
     */
    void onFailed(FileCall task, FileResponse res);

    /**
     * 某块传输完成后回调
     */
    void onBlockComplete(FileCall task, BlockInfo info);

    /**
     * 任务开始回调
     */
    void onStart(FileCall task, FileResponse res);

    /**
     * 某块任务开始 回调
     */
    void onBlockStart(FileCall task, BlockInfo info);

    /**
     * 任务暂停回调
     */
    void onPause(FileCall task, FileResponse res);
    /**
     * 任务结束回调
     */
    void onFinish(FileCall task, FileResponse res);
}
