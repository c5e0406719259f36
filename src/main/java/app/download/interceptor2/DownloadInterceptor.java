/*
 * Final step of the interceptor chain. It reads the saved block layout for the request and
 * downloads only the blocks that are not yet finished. When every block is already finished, it
 * answers FINISH at once, with downloaded length equal to total length. Otherwise it builds a
 * FileDownloadTask over a queue of the pending blocks, registers that task as the call's control
 * and returns what the task's download returns. It never calls chain.proceed.
 */
package app.download.interceptor2;

import app.download.interceptor.Interceptor.InterceptorChain;
import logging.Logger2;

import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.BlockInfo;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileDownloadTask;
import com.nearme.thor.core.file.FileRequest;
import com.nearme.thor.core.file.FileResponse;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadInterceptor extends AbstractInterceptor {

    private final Logger2 logger;

    public DownloadInterceptor(FileCall fileCall2) {
        this.logger = fileCall2.getEngine().getDebugLogger();
    }

    @Override
    String getTag() {
        return "download";
    }

    @Override
    public FileResponse intercept(InterceptorChain chain) throws Exception {
        FileCall fileCall2 = chain.call();
        final FileRequest request = chain.getRequest();
        // Expects the store to already hold info for this request; SplitInterceptor is the shown
        // code that creates and saves it.
        final BreakpointInfo breakpointInfo = fileCall2.getBreakpointStore().find(request);
        List<BlockInfo> blocks = breakpointInfo.getBlockInfoList();
        // LinkedBlockingQueue is a thread-safe FIFO, so the task receives pending blocks in list
        // order.
        LinkedBlockingQueue<BlockInfo> blockingQueue = new LinkedBlockingQueue<BlockInfo>();
        for (BlockInfo block : blocks) {
            if (!block.isFinished()) {
                blockingQueue.add(block);
            }
        }
        // Example: three blocks, all finished, leave the queue empty. The tmp path is still
        // reported so FileCheckInterceptor can hash and move it.
        if (blockingQueue.size() == 0) {
            logger.w(getLogTag(fileCall2), "download queue is empty file block has been completed");
            FileResponse fileResponse = FileResponse.newBuilder()
                    .setStatus(FileResponse.Status.FINISH)
                    .setRealRequest(request)
                    .setTmpFilePath(fileCall2.getTmpFilePath(request))
                    .setTotalLength(breakpointInfo.getTotalLength())
                    .setDownloadedLength(breakpointInfo.getTotalLength())
                    .build();
            return fileResponse;
        }
        FileDownloadTask task = new FileDownloadTask(chain, blockingQueue);
        // Registered before startDownload, so the call already holds the task while the download
        // runs.
        fileCall2.setControl(task);
        return task.startDownload();
    }
}
