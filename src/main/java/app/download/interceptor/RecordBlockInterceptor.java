/*
 * Tracks per-block download statistics and forwards them to the task's stat collector. process
 * runs the downstream step through invoker.onSuccess, marks the block's request end, and reports
 * connection info from either an OK response or a CustomIOException cause. It then restarts the
 * timing window by setting startTime and zeroing downloadedBytes. check runs invoker.onFailure; on
 * OK responses it adds the listener length to downloadedBytes and refreshes the response's
 * BlockStat, reporting it at a randomized interval, while non-OK responses get their error message
 * recorded. Both methods share startTime, downloadedBytes and lastReportTime on the instance.
 */
package app.download.interceptor;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.BlockKeyBuilder;
import com.nearme.thor.core.api.connection.DownloadConnectInfo;
import com.nearme.thor.core.api.exception.CustomIOException;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.file.BlockInfo;
import com.nearme.thor.core.file.DownloadStatCollector;
import com.nearme.thor.core.file.FileDownloadTask;
import app.download5.BlockStat;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class RecordBlockInterceptor extends BlockKeyBuilder implements BlockStep, BlockFilter {

    private final DownloadStatCollector tracker;
    private final FileDownloadTask downloadFile;
    private String tag = "record";
    private final Random random = new Random(10);
    /**
     * Stays zero until process first runs, and updateStat leaves stats untouched while it is zero.
     */
    private long startTime = 0L;
    private long downloadedBytes = 0L;
    /**
     * Starts at 0, so the first recordProgress call passes the interval test and reports.
     */
    private long lastReportTime;


    public RecordBlockInterceptor(FileDownloadTask downloadFile) {
        tracker = downloadFile.getResponseFactory();
        this.downloadFile = downloadFile;
    }

    private void recordBlockInfo(BlockInfo blockInfo) {
        downloadFile.markRequestEnd(blockInfo);
    }

    private void updateStat(BlockStat stat) {
        if (stat != null && startTime > 0) {
            stat.setCostTime(currentTime() - startTime);
            stat.setDownloadedBytes(downloadedBytes);
            // The guard keeps a zero byte count from dividing by zero; e.g. 3000 ms over 1500
            // bytes stores 2.
            if (stat.getDownloadedBytes() > 0) {
                stat.setSpeed(stat.getCostTime() / stat.getDownloadedBytes());
            }
        }
    }

    private void recordError(Throwable e, BlockStat stat) {
        updateStat(stat);
        stat.setErrorMessage(e.getMessage());
    }

    private void recordProgress(BlockStat stat) {
        updateStat(stat);
        long currentTime = currentTime();
        // The interval is 6000 ms times 1 to 20 and is redrawn on each call: nextInt(20)=0 gives 6
        // s, and nextInt(20)=19 gives 120 s.
        if (currentTime - lastReportTime > 1000 * (1 + ThreadLocalRandom.current().nextInt(20)) * 6) {
            lastReportTime = currentTime;
            reportStat(stat);
        }
    }

    private void reportStat(BlockStat stat) {
        tracker.recordDownloadStat(stat);
    }

    private void reportConnectInfo(Map<String, DownloadConnectInfo> connectInfos) {
        tracker.recordConnectInfos(connectInfos);
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public BlockResponse check(BlockInvoker invoker) {
        BlockResponse response = invoker.onFailure(invoker.getRequest());
        if (response != null) {
            if (response.getStatus() == BlockResponse.Status.OK) {
                final int length = response.getListener().getLength();
                // A negative length only refreshes the cost time, without adding bytes or
                // reporting.
                if (length >= 0) {
                    downloadedBytes += length;
                    recordProgress(response.getConnectAddress());
                } else {
                    updateStat(response.getConnectAddress());
                }
            } else {
                recordError(response.getError(), response.getConnectAddress());
            }
        }
        return response;
    }

    @Override
    public BlockResponse process(BlockInvoker invoker) {
        tag = buildKey(invoker.call());
        BlockRequest request = invoker.getRequest();
        BlockResponse response = invoker.onSuccess(request);
        // The request end is marked after the downstream step returns, whatever it returned,
        // including null.
        recordBlockInfo(request.getBlockInfo());
        if (response != null) {
            if (response.getStatus() == BlockResponse.Status.OK) {
                reportConnectInfo(response.getResponse().getConnectInfos());
            } else if (response.getStatus() == BlockResponse.Status.CONNECT_FAIL
                    && response.getError().getCause() instanceof CustomIOException) {
                CustomIOException e = (CustomIOException) response.getError().getCause();
                reportConnectInfo(e.getDownloadConnectInfoMap());
            }
        }
        // The reset comes after the downstream step, so later check calls measure time and bytes
        // from this point.
        startTime = currentTime();
        downloadedBytes = 0L;
        return response;
    }

    @Override
    public String name() {
        return "record";
    }
}
