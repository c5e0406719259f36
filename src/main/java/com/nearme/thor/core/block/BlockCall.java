/*
 * Runs the download of one block of a file as a schedulable Task. It builds two interceptor lists,
 * one for connecting and one for fetching data, hands them to a BlockInvokerImpl, and reports
 * outcomes to a BlockListener. Calling setListener both installs the listener and submits the call
 * to the executor, so the listener is in place before execute runs. The call tracks its moving
 * position, its end, and the expected versus the actually used address. It counts as terminated
 * whenever it or its owning FileDownloadTask is, and cancelling it stops the rate-limited stream
 * of the last response.
 */
package com.nearme.thor.core.block;

import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.TellaRenConfig;
import tellaren.BlockListener;
import app.channel.Channel;
import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.file.BlockInfo;
import com.nearme.thor.core.file.FileDownloadTask;
import app.download.interceptor.CdnChannelInterceptor;
import app.download.interceptor.ConnectInterceptor;
import app.download.interceptor.DefaultInterceptor;
import app.download.interceptor.FastAddressInterceptor;
import app.download.interceptor.FetchDataInterceptor;
import app.download.interceptor.FileWriteInterceptor;
import app.download.interceptor.HeaderInterceptor;
import app.download.interceptor.BlockInvokerImpl;
import app.download.interceptor.RecordBlockInterceptor;
import app.download.interceptor.RetryInterceptor;
import app.download.interceptor.StatusCodeInterceptor;
import app.download.interceptor.SuggestNetInterceptor;
import core.util.LogManager;
import app.download5.BlockStat;
import app.download.stream.LimitInputStream;
import logging.Logger2;
import task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import blockcall.BlockFilter;

public class BlockCall extends Task {
    private final String fileId;
    private long currentPos; //分块文件的下载起始位置
    private long splitPos; // 分块文件下载结束位置
    private final BlockRequest request; //原始分块任务
    /**
     * Holds a ForwardingListener once set, so a null delegate needs no checks at the call sites.
     */
    private BlockListener listener;
    /**
     * Address planned before connecting; once currentAddress is set, getAddress prefers that one.
     */
    private BlockStat expectedAddress;
    private BlockStat currentAddress;
    private boolean retrying = false;
    /**
     * Last result of the chain; releaseResponse cancels its stream when the call is cancelled.
     */
    private BlockResponse lastResponse;
    /**
     * The log prefix plus the connect retry count, rebuilt by updateLogTag.
     */
    private String logTag;
    private final Logger2 logger;
    private final TellaRenConfig taskManager;
    private final FileDownloadTask fileTask;
    /**
     * A serial drawn from the file task for each call, so two calls for the same block index still
     * get distinct keys and log prefixes.
     */
    private final int blockIndex;
    private final String logPrefix;
    private IHttpStack.NetworkType networkType = IHttpStack.NetworkType.NETWORK_DEFAULT;
    private Channel limiter;

    public BlockCall(TellaRenConfig taskManager, BlockRequest request, FileDownloadTask fileTask) {
        super("BlockCall: " + request.getIndex2());
        blockIndex = fileTask.nextSerial();
        // logPrefix must exist before updateLogTag(0), which appends the retry count to it.
        logPrefix = fileTask.getContextName() + blockIndex + name + "#";
        updateLogTag(0);
        this.taskManager = taskManager;
        this.logger = taskManager.getDispatcher();
        this.request = request;
        this.fileTask = fileTask;
        // Position and end come from the request's own fields, not from its BlockInfo.
        this.currentPos = request.getCurrentPos2();
        this.expectedAddress = request.getExpectedAddress();
        this.fileId = fileTask.getFileKey();
        this.splitPos = request.getEndPos2();
    }

    /**
     * Runs the connect stage and, only if it returns OK, the fetch stage, then reports the outcome
     * to the listener and returns the final response.
     */
    private BlockResponse connectAndFetch(BlockInvoker invoker) {
        // 真正的实际请求
        logger.w(logPrefix, "start> proceedConnect");
        // The connect chain runs with the original request; listener.onSuccess here means the
        // connection succeeded, before any data is read.
        BlockResponse blockResponse = invoker.onSuccess(invoker.getRequest());
        if (blockResponse != null && blockResponse.getStatus() == BlockResponse.Status.OK) {
            listener.onSuccess(BlockCall.this, blockResponse);
            try {
                logger.w(logPrefix, "start> proceedFetch");

                // Only a LimitInputStream gets a limiter. Its methods reread the configured limit
                // and the call count each time, so later changes to either take effect mid-stream.
                if (blockResponse.getInputStream() instanceof LimitInputStream) {
                    ((LimitInputStream) blockResponse.getInputStream())
                            .setLimiter(new LimitInputStream.SpeedLimiter() {
                                @Override
                                public int getSpeedLimit() {
                                    // The file's byte budget is split evenly across its calls: 512
                                    // KB with 4 calls gives 524288 / 4 = 131072 bytes; with no
                                    // calls the divisor is clamped to 1.
                                    return getSpeedLimitKb() * 1024 / Math.max(getSplitLimit(), 1);
                                }

                                @Override
                                public int getLimitVersion() {
                                    // The undivided total in bytes, for example 524288 for 512 KB.
                                    return getSpeedLimitKb() * 1024;
                                }
                            }).setTag(getBlockKey()).setLogger(logger);
                }
                // The fetch chain runs on the response's real request, which the connect stage may
                // have replaced.
                blockResponse = invoker.onFailure(blockResponse.getRealRequest());
            } catch (Exception e) {
                e.printStackTrace();

                // After termination the exception is dropped and the connect response is returned
                // unchanged, so a cancelled block is not turned into a fetch failure.
                if (!isTerminated()) {
                    DownloadException exception = new DownloadException(e);
                    blockResponse = BlockResponse.toBuilder(blockResponse)
                            .setStatus(BlockResponse.Status.FETCH_FAIL)
                            .setError(exception)
                            .build();
                }
            }
            // Only non-OK fetch outcomes are reported here, and nothing is reported after
            // termination.
            if (blockResponse != null && blockResponse.getStatus() != BlockResponse.Status.OK && !isTerminated()) {
                listener.onResult(BlockCall.this, blockResponse);
            }
        } else if (!isTerminated()) {
            // A null connect result becomes a CONNECT_FAIL response with an "unknown" error, so
            // onError always receives a response.
            if (blockResponse == null) {
                blockResponse = BlockResponse.builder()
                        .setRealRequest(invoker.getRequest())
                        .setStatus(BlockResponse.Status.CONNECT_FAIL)
                        .setError(new DownloadException("unknown"))
                        .build();
            }
            listener.onError(BlockCall.this, blockResponse);
        }
        return blockResponse;
    }

    private void runInterceptorChain() {
        // Connect order: retry, headers, CDN channel, the configured block listeners, status-code
        // check, block recording, network suggestion, and finally the connection itself.
        List<BlockStep> connectSteps = new ArrayList<>();
        // The retry, record, CDN and suggest-net instances are shared by both lists, so any state
        // they keep carries over from connect to fetch.
        RetryInterceptor retryInterceptor = new RetryInterceptor(fileTask.getContext());
        RecordBlockInterceptor recordBlockInterceptor = new RecordBlockInterceptor(fileTask);
        CdnChannelInterceptor cdnInterceptor = new CdnChannelInterceptor();

        SuggestNetInterceptor suggestNetInterceptor = new SuggestNetInterceptor(fileTask, this);
        connectSteps.add(retryInterceptor);
        connectSteps.add(new HeaderInterceptor(getLogTag()));
        connectSteps.add(cdnInterceptor);
        final List<BlockStep> listeners = taskManager.getBlockListeners();
        connectSteps.addAll(listeners);
        connectSteps.add(new StatusCodeInterceptor(getLogTag()));
        connectSteps.add(recordBlockInterceptor);
        connectSteps.add(suggestNetInterceptor);
        connectSteps.add(new ConnectInterceptor(getLogTag()));


        // Fetch order: retry, data fetch, fast address, network suggestion, CDN, recording, the
        // configured download listeners, default handling, and file writing last.
        List<BlockFilter> fetchSteps = new ArrayList<>();
        fetchSteps.add(retryInterceptor);
        fetchSteps.add(new FetchDataInterceptor(getLogTag()));
        fetchSteps.add(new FastAddressInterceptor(fileTask));
        fetchSteps.add(suggestNetInterceptor);
        fetchSteps.add(cdnInterceptor);
        fetchSteps.add(recordBlockInterceptor);
        final List<BlockFilter> downloadListeners = taskManager.getDownloadListeners();
        fetchSteps.addAll(downloadListeners);
        fetchSteps.add(new DefaultInterceptor());
        fetchSteps.add(new FileWriteInterceptor(fileTask));


        // 添加自定义拦截器
        Map<BlockFilter, Integer> customInterceptors = taskManager.getCache();
        final Set<Map.Entry<BlockFilter, Integer>> entries = customInterceptors.entrySet();
        for (Map.Entry<BlockFilter, Integer> entry : entries) {
            // Each custom entry goes in at its index if that index lies inside the current list.
            // Earlier inserts shift later ones, so the map's iteration order matters. No insert
            // reaches past the end, so FileWriteInterceptor stays last.
            if (entry.getValue() >= 0 && entry.getValue() < fetchSteps.size()) {
                fetchSteps.add(entry.getValue(), entry.getKey());
            } else if (entry.getValue() == -1) {
                // 倒二上
                fetchSteps.add(fetchSteps.size() - 2, entry.getKey());
            }
        }

        // The result is kept so that a later cancel can stop its stream.
        lastResponse = connectAndFetch(new BlockInvokerImpl(this, request,
                        connectSteps,
                        fetchSteps,
                        0,
                        0)
        );
    }

    /**
     * Only a rate-limited stream is cancelled; other stream types are not touched here.
     */
    private void releaseResponse() {
        if (lastResponse != null) {
            if (lastResponse.getInputStream() instanceof LimitInputStream) {
                ((LimitInputStream) lastResponse.getInputStream()).cancel();
            }
        }
    }

    /**
     * The number of calls the file task runs, used as the divisor of the speed limit.
     */
    private int getSplitLimit() {
        return fileTask.getCallCount();
    }

    private int getSpeedLimitKb() {
        return fileTask.getContext().getConfig().getSpeedConfig().getLimitKb();
    }

    /**
     * Advances the block's position by the given number of bytes.
     */
    public void addCurPos(long delta) {
        currentPos += delta;//offset
    }

    public boolean isCompleted() {
        return getCurrentPos() == request.currentPos;
    }

    public boolean isRetrying() {
        return retrying;
    }

    public BlockRequest getRequest() {
        return request;
    }

    /**
     * Example: a retry count of 2 turns the prefix "…#" into the tag "…#2#"; the constructor
     * starts the count at 0.
     */
    public void updateLogTag(int connectRetry) {
        this.logTag = logPrefix + connectRetry + "#";
    }

    /**
     * Reruns connect and fetch with the invoker's current state, under the same reporting rules as
     * the first attempt.
     */
    public BlockResponse retry(BlockInvoker invoker) {
        logger.w(logPrefix, "retry <<< ");
        return connectAndFetch(invoker);
    }

    public void setCurrentAddress(BlockStat currentAddress) {
        this.currentAddress = currentAddress;
    }

    public void setSplitPos(long splitPos) {
        this.splitPos = splitPos;
    }

    public void setExpectedAddress(BlockStat expectedAddress) {
        this.expectedAddress = expectedAddress;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public void setLimiter(Channel limiter) {
        this.limiter = limiter;
    }

    @Override
    public void cancel() {
        super.cancel();
        releaseResponse();
        logger.w(getLogTag(), "cancel");
    }

    @Override
    protected void execute() {
        // A call whose file task has already terminated skips the chain entirely.
        if (!isTerminated()) {
            taskManager.getDispatcher().w(logPrefix, "start():" + request);
            runInterceptorChain();
        } else {
            LogManager.logWarning(logPrefix, "start():jobTerminate");
        }
    }

    @Override
    protected void onCanceled() {
        // Any exception from releasing the stream or from the listener is printed and swallowed.
        try {
            releaseResponse();
            this.listener.onCancel(this, lastResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onInterrupted(InterruptedException e) {
        e.printStackTrace();
    }

    @Override
    public boolean isTerminated() {
        // Terminating the file task therefore stops every block call of that file from reporting.
        return super.isTerminated() || fileTask.isTerminated();
    }

    public BlockListener getListener() {
        return listener;
    }

    public TellaRenConfig getConfig() {
        return taskManager;
    }

    public String getTag() {
        return getLogTag();
    }

    /** Stops this call: it reports nothing more. */
    public void stop() {
        cancel();
    }

    public TellaRenConfig getTaskManager() {
        return taskManager;
    }

    public void setListener(BlockListener listener) {
        // The call is handed to the executor only here, after the wrapped listener is in place.
        this.listener = new ForwardingListener(listener);
        taskManager.getExecutor().submit(this);
    }

    /**
     * Copies the response, or starts empty if it is null, and marks the copy CONNECT_FAIL with the
     * given error.
     */
    public BlockResponse makeConnectFailed(BlockResponse response, DownloadException e) {
        return BlockResponse.toBuilder(response)
                .setStatus(BlockResponse.Status.CONNECT_FAIL)
                .setError(e)
                .build();
    }

    public FileDownloadTask getFileTask() {
        return fileTask;
    }

    public BlockInfo getBlockInfo(){
        return request.getBlockInfo();
    }

    public String getLogTag() {
        return logTag;
    }

    public String getBlockKey() {
        // Example: file key "f1", serial 3 and block index 0 give "f1#3#0"; this key tags the
        // rate-limited stream.
        return fileId + "#" + blockIndex + "#" + getRequest().getIndex2();
    }

    public long getCurrentPos() {
        return currentPos;
    }

    public BlockStat getAddress() {
        // The address actually connected to wins over the one planned in the request.
        return currentAddress != null ? currentAddress : expectedAddress;
    }

    public IHttpStack.NetworkType getAddressNetworkType() {
        // Returns null only when neither address is known, unlike getRequestNetworkType, which
        // falls back to NETWORK_DEFAULT.
        return currentAddress != null ? currentAddress.getNetworkType() : (expectedAddress != null ? expectedAddress.getNetworkType() : null);
    }

    @Override
    public String toString() {
        return logPrefix + "BlockCall{" +
                "curPos=" + currentPos +
                ", splitPos=" + splitPos +
                ", fileId=" + fileId +
                '，' + "originRequest=" + request +
                '}';
    }

    /**
     * Passes each event to the wrapped listener and drops it when that listener is null.
     */
    class ForwardingListener implements BlockListener {
        private final BlockListener delegate;

        public ForwardingListener(BlockListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(BlockCall call, BlockResponse blockResponse) {
            if (delegate != null) {
                delegate.onSuccess(call, blockResponse);
            }
        }

        @Override
        public void onError(BlockCall call, BlockResponse blockResponse) {
            if (delegate != null) {
                delegate.onError(call, blockResponse);
            }
        }

        @Override
        public void onCancel(BlockCall call, BlockResponse blockResponse) {
            if (delegate != null) {
                delegate.onCancel(call, blockResponse);
            }
        }

        @Override
        public void onProgress(BlockCall call, long contentLength, long downloadedLength) {
            if (delegate != null) {
                delegate.onProgress(call, contentLength, downloadedLength);
            }
        }

        @Override
        public void onResult(BlockCall call, BlockResponse blockResponse) {
            if (delegate != null) {
                delegate.onResult(call, blockResponse);
            }
        }
    }

    public float getProgress() {
        // Progress comes from the current address only; before one is set it is 0.
        if (currentAddress != null) {
            return currentAddress.getProgress();
        }
        return 0;
    }

    public long getSplitPos() {
        return splitPos;
    }

    public IHttpStack.NetworkType getRequestNetworkType() {
        return request.getNetworkType();
    }

    public Channel getLimiter() {
        return limiter;
    }
}
