/*
 * Coordinates one file's multi-connection ranged download. Block ranges are taken from a shared
 * download queue, and for incremental requests also from a lazily made insert queue, and each is
 * turned into a BlockCall whose bytes go to a DownloadWriter. The writer's callbacks advance block
 * offsets, persist breakpoints and report progress. startDownload installs the call listener,
 * starts a single first call and then runs the writer on the calling thread. Once that call
 * connects, up to threadCount-1 more calls are fanned out, and each call that ends OK pulls the
 * next block. terminate and cancel stop everything and push -1 sentinel blocks so pollers wake.
 */
package com.nearme.thor.core.file;

import app.channel.Channel;
import app.channel.ChannelConfig;
import app.download.model.DownloadSnapshotData;
import app.download.stream.ByteInfoPool;
import app.download.stream.DownloadLogger;
import app.download.stream.ResponseByteInfo;
import app.util.StringUtils;
import tellaren.TellaRenConfig;
import tellaren.BlockListener;
import core.util.LogManager;
import core.util.MiscUtils;
import core.util.UrlUtils;
import logging.Logger2;
import app.download5.BlockStat;
import strategy.FirstSplitStrategy;
import strategy.SecondSplitStrategy;
import strategy.SplitStrategy;
import app.download.breakpoint.BreakpointStore;
import tempfile.RateCalculator;
import tempfile.SpeedSampler;
import app.download.interceptor.Interceptor;

import com.nearme.thor.core.api.connection.INetStateProvider;
import com.nearme.thor.core.api.connection.NetChannelType;
import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.net.NetworkAdviser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileDownloadTask {

    /**
     * Runs synchronously inside startDownload, so startDownload does not return until the writer
     * ends; its logger callbacks set response and may call terminate.
     */
    private final DownloadWriter writeThread;

    /**
     * These three split settings are passed with the byte totals to the SpeedSampler to compute
     * the next block size.
     */
    private final float startFactor;
    private final int minCount;
    private final float decayFactor;

    private final TellaRenConfig callFactory;
    /**
     * Supplied by the caller and shared with other producers; a BlockInfo whose start position is
     * -1 is a stop sentinel, which nextBlock turns into null.
     */
    private final BlockingQueue<BlockInfo> downloadQueue;
    private final CountDownLatch startLatch;
    /**
     * Created on first use by ensureInsertQueue, and only reached for increment requests.
     */
    private BlockingQueue<BlockInfo> insertQueue;
    /**
     * A copy-on-write list, so terminate, cancel and enableMultiAddress can iterate while listener
     * callbacks add or remove calls.
     */
    private final List<BlockCall> calls;
    /**
     * Begins at the call's already-downloaded bytes so a resumed download keeps its earlier
     * progress; feeds percent, currentLength and block sizing.
     */
    private final AtomicLong downloadedSize;
    /**
     * Guards assignOtherCalls so the fan-out to extra calls runs at most once per task.
     */
    private final AtomicBoolean otherCallAssigned = new AtomicBoolean(false);
    private final FileCall context;
    private final AtomicInteger callSeq = new AtomicInteger();
    private final String tag;
    private final SpeedSampler blockSizeCalculator;
    private long startTime;
    private long totalLength;
    private long initialDownloaded;
    private int retryCount = 0;
    private BlockListener callback;
    /**
     * Time of the last breakpoint save in the progress callback, used to throttle saves.
     */
    private long lastProgressTime = System.currentTimeMillis();

    private FileResponse response;
    private boolean useMultiAddress = false;
    private final BreakpointStore breakpointStore;
    private final BreakpointInfo breakpointInfo;
    private FileRequest request;
    private final int threadCount;
    private final String taskKey;
    private final DownloadStatCollector responseFactory;
    private final SplitStrategy firstStrategy;
    private final SplitStrategy secondStrategy;
    private ChannelConfig channelConfig;
    /**
     * Per-block timing records; markInsertTime and markRequestEnd fill in fields of an existing
     * entry, and recordInsertCost removes it, logs it and frees the insert slot.
     */
    private final Map<BlockInfo, CostRecord> callCosts = new ConcurrentHashMap<>();
    /**
     * Lets only one call at a time take from the insert queue; onCancel claims it with
     * compareAndSet, and it is released when the insert poll is empty or when a cost record is
     * finished.
     */
    private final AtomicBoolean insertBusy = new AtomicBoolean(false);
    /**
     * Best measured address seen after the download queue drained; set by updateFastestAddress and
     * handed out at most once by takeFasterAddress.
     */
    private BlockStat fastestAddress;
    /**
     * Set by terminate and cancel; listener callbacks check it so no new calls or fan-out start
     * after shutdown begins.
     */
    private boolean finished = false;
    /**
     * Last positive block size given to buildResponse; a call with 0 keeps the previous value in
     * the response.
     */
    private long downloadedBytes;
    private boolean writeFinished = false;
    private NetChannelType netChannelType = NetChannelType.DEFAULT;
    /**
     * Monitor that onCancel waits on for up to 3 seconds after starting a replacement call;
     * onSuccess of that call notifies it.
     */
    private final byte[] lock = new byte[1];
    /**
     * When non-null, these blocks also get progress in the writer callback and count in
     * getTotalBlockCount, but not in downloadedSize.
     */
    private List<BlockInfo> extraBlocks;
    private int serialCounter;

    /**
     * The call most recently started with a faster address; only its success wakes the waiter on
     * lock.
     */
    private BlockCall replacementCall;

    /**
     * Wires the task to the chain's call and engine: thread count and split settings come from
     * engine config, and the block list comes from the breakpoint store entry for this request.
     */
    public FileDownloadTask(Interceptor.InterceptorChain chain, LinkedBlockingQueue<BlockInfo> blockingQueue) {
        this.request = chain.getRequest();
        this.callFactory = chain.call().getEngine().getTellaRenConfig();
        this.downloadQueue = blockingQueue;
        this.context = chain.call();
        this.tag = this.context.getTag() + "BlockController";
        this.threadCount = context.getEngine().getThreadConfig().getThreadCount(request);
        this.breakpointStore = context.getBreakpointStore();
        this.breakpointInfo = breakpointStore.query(request);
        this.downloadedSize = new AtomicLong(chain.call().getDownloadedBytes());
        this.calls = new CopyOnWriteArrayList<>();
        this.taskKey = context.getTmpFilePath(request);
        this.startLatch = new CountDownLatch(threadCount);
        this.blockSizeCalculator = new RateCalculator();
        this.responseFactory = new DownloadStatCollector(this);
        this.firstStrategy = new FirstSplitStrategy(this);
        this.secondStrategy = new SecondSplitStrategy(this);
        request.getExtra();
        this.startFactor = context.getEngine().getSplitConfig().getStartFactor();
        this.minCount = context.getEngine().getSplitConfig().getMinCount();
        this.decayFactor = context.getEngine().getSplitConfig().getDecayFactor();

        // Writer callbacks: info marks the file written and terminates with FINISH, error
        // terminates with FAIL, and progress applies each written chunk to its block.
        this.writeThread = new DownloadWriter(this, new DownloadLogger() {
            @Override
            public void info(String writeFilePath) {
                callFactory.getDispatcher().info(tag, "onWriteFinish # file:" + writeFilePath + " write complete");
                FileDownloadTask.this.response = FileDownloadTask.this.buildResponse(0, FileResponse.Status.FINISH, null);
                terminate();
                writeFinished = true;
            }

            @Override
            public void error(String writeFilePath, Exception ex) {
                // Non-download exceptions are wrapped so the FAIL response always carries a
                // DownloadException.
                DownloadException e;
                if (ex instanceof DownloadException) {
                    e = (DownloadException) ex;
                } else {
                    e = new DownloadException(ex);
                }
                FileDownloadTask.this.response = FileDownloadTask.this.buildResponse(0, FileResponse.Status.FAIL, e);
                terminate();
            }

            @Override
            public void progress(String writeTaskKey, int index, long startPos, long bytes) {
                // A chunk is applied only to the block with the same index whose current offset
                // equals the chunk's start, so a chunk that does not start at that offset changes
                // no block.
                List<BlockInfo> blockInfoList = breakpointInfo.getBlockInfoList();
                for (BlockInfo block : blockInfoList) {
                    if (block.getIndex() == index && block.getCurrentPos() == startPos) {
                        long realIncreaseBytes = bytes;
                        // Clamps growth to the block end; e.g. endPos 999, currentPos 900, 200
                        // bytes: 1100 > 1000, so only 999 - 900 + 1 = 100 bytes are counted.
                        if (startPos + bytes > block.getEndPos() + 1) {
                            realIncreaseBytes = block.getEndPos() - startPos + 1;
                        }
                        block.increaseCurrentOffset(realIncreaseBytes);
                        FileDownloadTask.this.addDownloaded(realIncreaseBytes);
                        FileDownloadTask.this.context.getListener().onBlockStart(FileDownloadTask.this.context, block);
                        if (block.isFinished()) {
                            FileDownloadTask.this.context.getListener().onBlockComplete(FileDownloadTask.this.context, block);
                        }
                        break;
                    }
                }
                // Extra blocks are advanced by the full byte count, without clamping and without
                // adding to downloadedSize.
                if (extraBlocks != null) {
                    for (BlockInfo block : extraBlocks) {
                        if (index == block.getIndex() && block.getCurrentPos() == startPos) {
                            block.increaseCurrentOffset(bytes);
                            FileDownloadTask.this.context.getListener().onBlockStart(FileDownloadTask.this.context, block);
                            if (block.isFinished()) {
                                FileDownloadTask.this.context.getListener().onBlockComplete(FileDownloadTask.this.context, block);
                            }
                            break;
                        }
                    }
                }

                long longCurrentTimeMillis = currentTime();
                // retryCount is read before it is incremented, so the first three saves need more
                // than 1 second between them and every later save needs more than 3 seconds.
                long delta = retryCount < 3 ? 1000L : 3000L;
                if (delta < longCurrentTimeMillis - lastProgressTime) {
                    if (retryCount < 3) {
                        retryCount++;
                    }
                    try {
                        saveBreakpoint(request, breakpointInfo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    lastProgressTime = longCurrentTimeMillis;
                }

                // Runs on every written chunk, so listeners get a fresh START response whenever a
                // positive next block size is computed.
                notifyProgressStart();
            }
        });
    }

    private boolean hasNoCalls() {
        return calls.isEmpty();
    }

    /**
     * 为指定分片和地址创建并登记一个新的 block call
     */
    private synchronized BlockCall startCall(BlockInfo blockInfo, BlockStat channel) {
        BlockRequest callRequest = buildBlockCallParams(request.getUrl(), blockInfo, channel);
        BlockCall blockCall = callFactory.newBlock(callRequest, FileDownloadTask.this);
        calls.add(blockCall);
        blockCall.setListener(callback);
        return blockCall;
    }

    /**
     * A stop sentinel (start -1) becomes null, so callers handle a cancelled queue exactly like an
     * empty one.
     */
    private BlockInfo nextBlock(boolean isInsert) {
        BlockInfo blockInfo = pollNextBlock(isInsert);
        if (blockInfo != null && blockInfo.getStartPos() == -1) {
            blockInfo = null;
        }

        return blockInfo;
    }


    /**
     * Returns null at once for non-increment requests, so only incremental downloads ever touch
     * the insert queue.
     */
    private BlockInfo takeInsertItem() {
        if (!request.isIncrement()) {
            return null;
        }
        ensureInsertQueue();
        BlockInfo dequeuedOne = null;
        try {
            getLogger().info(tag, "getNextInsertItem");
            // A zero-wait poll returns at once. When nothing is queued or the thread is
            // interrupted, the result is null, the insert slot is freed and the caller falls back
            // to the download queue.
            dequeuedOne = insertQueue.poll(0, TimeUnit.SECONDS);
            getLogger().info(tag, "next insert item:" + dequeuedOne);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Freeing the slot when nothing was taken lets the next finishing call try the insert
        // queue again.
        if (dequeuedOne == null) {
            insertBusy.set(false);
        }
        markInsertTime(dequeuedOne);
        return dequeuedOne;
    }

    /**
     * Prefers the insert queue when asked, then waits up to 3 seconds on the download queue;
     * returns null on timeout, interruption or when no download queue exists.
     */
    private BlockInfo pollNextBlock(boolean wantInsert) {
        BlockInfo dequeuedItem = null;
        if (wantInsert) {
            dequeuedItem = takeInsertItem();
        }
        if (dequeuedItem != null) {
            return dequeuedItem;
        }
        if (downloadQueue == null) {
            return dequeuedItem;
        }
        try {
            dequeuedItem = downloadQueue.poll(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return dequeuedItem;
    }

    /**
     * A non-positive size skips both the multi-address check and the START notification.
     */
    private void notifyProgressStart() {
        long totalSize = getNextBlockSize();
        if (totalSize > 0) {
            enableMultiAddress(totalSize);
            response = buildResponse(totalSize, FileResponse.Status.START, null);
            context.getListener().onStart(FileDownloadTask.this.context, response);
        }
    }

    /**
     * Clears the writer's stopped tasks for this file key before queuing the end marker.
     */
    private void notifyWriteTaskEnd() {
        LogManager.logWarning(tag, "notifyWriteTaskEnd");
        writeThread.clearStoppedTasks(getFileKey());
        notifyWriteTaskEndTag();
    }

    /**
     * 标记写线程的结束
     */
    private void notifyWriteTaskEndTag() {
        LogManager.logWarning(tag, "notifyWriteTaskEndTag");
        // A chunk with index -1 and this file's key is the writer's end-of-task marker; it is
        // queued behind any pending data chunks.
        ResponseByteInfo byteInfo = new ResponseByteInfo();
        byteInfo.taskName = getFileKey();
        byteInfo.index = -1;
        writeThread.enqueueChunk(byteInfo);
    }

    /**
     * Logs three intervals from one record: queued to inserted, inserted to request end, and
     * request end to done; the insert slot is freed only when a record existed.
     */
    private void recordInsertCost(BlockInfo item) {
        CostRecord costRecord = callCosts.remove(item);
        if (costRecord != null) {
            costRecord.doneAt = System.currentTimeMillis();
            getLogger().info(tag, "insert costTime: " + (costRecord.insertedAt - costRecord.queuedAt)
                    + "#" + (costRecord.requestEndAt - costRecord.insertedAt)
                    + "#" + (costRecord.doneAt - costRecord.requestEndAt) + " # item:" + item.toString());
            insertBusy.set(false);
        }
    }

    /**
     * 根据目前 第一个ip，从dns缓存中找下一个ip构造address
     */
    private BlockStat buildRequest(String host, String url, String downloadUrl, List<String> dns, boolean hasGotMax) {
        String dnsAddress = dns != null && dns.size() > 0 ? dns.remove(0) : null;
        //if not dns, use ip
        //优先使用其他线程还没有使用的DNS IP
        if (!StringUtils.isEmpty(dnsAddress)) {
            return new BlockStat(url, downloadUrl, dnsAddress, dns);
        }
        if (hasGotMax) {
            return new BlockStat(url, null, null, null);
        }
        //如果真没最初dns ip，再复用原始IP
        return new BlockStat(url, downloadUrl, host, dns);
    }

    /**
     * Accepts null and items without a record, doing nothing in both cases.
     */
    private void markInsertTime(BlockInfo item) {
        if (item != null && callCosts.get(item) != null) {
            callCosts.get(item).insertedAt = System.currentTimeMillis();
        }
    }


    /**
     * Returns null when no channels are configured; in multi-address mode channels are used round
     * robin by index (3 channels, index 4 gives 4 % 3 = 1), otherwise always the first.
     */
    private Channel pickAddress(int currentCallIndex) {
        if (channelConfig == null || channelConfig.getChannels() == null || channelConfig.getChannels().size() <= 0) {
            return null;
        }
        Channel address;
        if (useMultiAddress) {
            int count = channelConfig.getChannels().size();
            address = channelConfig.getChannels().get(currentCallIndex % count);
        } else {
            address = channelConfig.getChannels().get(0);
        }
        return address;
    }

    private void removeCall(BlockCall call) {
        calls.remove(call);
    }


    /**
     * Address holding only the channel's domain, with the channel attached for later comparison.
     */
    private BlockStat buildRequestFromAddress(Channel address) {
        BlockStat blockStat = new BlockStat(address.getDomain(), null, null, null);
        blockStat.setChannel(address);
        return blockStat;
    }

    /**
     * Spreads calls over the networks allowed by the request's channel type by index; e.g.
     * DUAL_CELL_DUAL_WIFI cycles WIFI, CELLULAR, SUB_CELL, SUB_WIFI, so index 5 gets CELLULAR.
     * Addresses with state "1" and the DEFAULT type are left unchanged.
     */
    private void assignNetworkType(int requestIndex, BlockStat blockStat) {
        if (blockStat == null) {
            return;
        }

        if ("1".equals(blockStat.getState())) {
            return;
        }

        NetChannelType type = getNetChannelType();
        switch (type) {
            case DUAL_WIFI:
                blockStat.setNetworkType((requestIndex % 2 == 0) ? IHttpStack.NetworkType.NETWORK_WIFI : IHttpStack.NetworkType.NETWORK_SUB_WIFI);
                break;
            case DUAL_CELL:
                blockStat.setNetworkType(requestIndex % 2 == 0 ? IHttpStack.NetworkType.NETWORK_CELLULAR : IHttpStack.NetworkType.NETWORK_SUB_CELL);
                break;
            case DUAL_CELL_WIFI:
                switch (requestIndex % 3) {
                    case 0:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_WIFI);
                        break;
                    case 1:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_CELLULAR);
                        break;
                    case 2:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_SUB_CELL);
                        break;
                }
                break;
            case TREBLE_NET:
                switch (requestIndex % 3) {
                    case 0:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_WIFI);
                        break;
                    case 1:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_SUB_WIFI);
                        break;
                    case 2:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_CELLULAR);
                        break;
                }
                break;
            case DUAL_CELL_DUAL_WIFI:
                switch (requestIndex % 4) {
                    case 0:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_WIFI);
                        break;
                    case 1:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_CELLULAR);
                        break;
                    case 2:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_SUB_CELL);
                        break;
                    case 3:
                        blockStat.setNetworkType(IHttpStack.NetworkType.NETWORK_SUB_WIFI);
                        break;
                }
                break;
            case DUAL_NET:
                blockStat.setNetworkType((requestIndex % 2 == 0) ? IHttpStack.NetworkType.NETWORK_WIFI : IHttpStack.NetworkType.NETWORK_CELLULAR);
                break;
            case DEFAULT:
            default:
                break;
        }
    }

    /**
     * Runs once because the flag is set before any check, so a first success without a connect
     * address also uses up the fan-out. Extra calls reuse the first call's resolved host, domain
     * and spare DNS ips, or configured channels.
     */
    private synchronized void assignOtherCalls(BlockResponse blockResponse) {
        if (otherCallAssigned.getAndSet(true)) {
            return;
        }
        if (blockResponse == null || blockResponse.getConnectAddress() == null) {
            return;
        }
        LogManager.logWarning(tag, "assignOtherCallIfNeed");
        //第一个，把地址回填给其它流程
        BlockStat firstBlockStat = blockResponse.getConnectAddress();
        String downloadUrl = firstBlockStat.getHost();
        String url = firstBlockStat.getDomain();
        List<String> dns = firstBlockStat.getIps();
        String urlHost = firstBlockStat.getIp();
        // Drops the first call's own ip from the DNS list so the extra calls try other ips first.
        if (dns != null && dns.size() > 0 && !StringUtils.isEmpty(urlHost)) {
            dns.remove(urlHost);
        }

        LogManager.logWarning(tag, "assignOtherCallIfNeed expectThreadCount:" + threadCount);

        // Starts at 1 because the first call already exists; the index picks the channel and
        // network type, and the loop stops early when no block is available within the poll
        // timeout.
        for (int i = 1; i < threadCount; i++) {
            //剩下的用dns缓存列表中的dns取代，或者用最初地址填充
            BlockInfo nextBlock = nextBlock(false);
            if (nextBlock == null) {
                break;
            }
            BlockStat assignAddress = null;
            Channel assignOne = pickAddress(i);
            Channel firstCallChannel = blockResponse.getConnectAddress().getChannel();
            // Same channel as the first call uses the DNS-derived address, a different channel
            // uses that channel's domain, and no channel uses the DNS-derived address; if a
            // channel exists but the first call has none, the address stays null and the request
            // URL is used.
            if (assignOne != null && firstCallChannel != null) {
                if (assignOne.equals(firstCallChannel)) {
                    assignAddress = buildRequest(urlHost, url, downloadUrl, dns, (i + 1 == threadCount));
                    assignAddress.setChannel(assignOne);
                    LogManager.logWarning(tag, "same channel , assignAddress : " + assignAddress);
                } else {
                    assignAddress = buildRequestFromAddress(assignOne);

                    LogManager.logWarning(tag, "other channel , assignAddress : " + assignAddress);
                }
            } else if (assignOne == null) {
                assignAddress = buildRequest(urlHost, url, downloadUrl, dns, (i + 1 == threadCount));
                LogManager.logWarning(tag, "no channel , assignAddress : " + assignAddress);
            }

            assignNetworkType(i, assignAddress);

            // Only marks the network as unavailable in the adviser; the call is still created with
            // this address.
            checkNetworkAvailable(assignAddress);

            BlockRequest callRequest = buildBlockCallParams(request.getUrl(), nextBlock, assignAddress);
            LogManager.logWarning(tag, "assignOtherCallIfNeed new call :" + callRequest);
            BlockCall blockCall = callFactory.newBlock(callRequest, FileDownloadTask.this);
            calls.add(blockCall);
            blockCall.setListener(callback);
        }
    }

    /**
     * Offers one sentinel per current call so each polling call wakes and stops; the count is read
     * from calls, so it must run before calls are cleared.
     */
    private void cancelQueue(Queue blockingQueue) {
        if (blockingQueue != null) {
            int sizeCount = calls.size();
            for (int index = 0; index < sizeCount; index++) {
                blockingQueue.offer(new BlockInfo(-1, -1, -1));
                getLogger().info(tag, "cancel Queue");
            }
        }
    }

    /**
     * Switches on at most once, only after more than 10 seconds since start and only when the next
     * block size is below the configured count; e.g. count 1,000,000 and size 500,000 at 12 s
     * switches. Every live call is then given a round-robin channel by its index2 and marked
     * retrying.
     */
    private void enableMultiAddress(long totalSize) {
        if (useMultiAddress) {
            return;
        }
        long currtTime = currentTime();
        if (currtTime - startTime <= 10 * 1000L) {
            return;
        }
        if (channelConfig == null
                || channelConfig.getCount() <= 0
                || totalSize >= channelConfig.getCount()) {
            return;
        }
        useMultiAddress = true;
        for (BlockCall call : calls) {
            call.setLimiter(pickAddress(call.getRequest().getIndex2()));
            call.setRetrying(true);
        }
    }

    /**
     * Reports only the first channel whose csp is "1", and only when the config has a listener to
     * receive it.
     */
    private void notifyFirstAddress(List<Channel> addressList) {
        if (addressList != null) {
            for (Channel address : addressList) {
                if (address != null && "1".equals(address.getCsp()) && callFactory.getListenerCounts() != null) {
                    callFactory.getListenerCounts().onChannelChanged(address);
                    break;
                }
            }
        }
    }

    private void saveBreakpoint(FileRequest request, BreakpointInfo info) throws IOException {
        breakpointStore.save(request, info);
    }

    private void checkNetworkAvailable(BlockStat blockStat) {
        if (blockStat == null) {
            return;
        }

        // Records unavailability in the network adviser so later network choices can avoid that
        // type.
        if (context.getEngine().getNetStateProvider().getState(blockStat.getNetworkType()) == INetStateProvider.State.UNAVAILIBLE) {
            LogManager.logWarning(tag, "checkNetworkTypeAvailable expect type " + blockStat.getNetworkType() + " unavailable");
            context.getNetworkAdviser().setNetworkState(blockStat.getNetworkType(), NetworkAdviser.NetworkState.NO_AVAILABLE);
        }
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Fallback when no callback produced a response: a FAIL response with a "fileResponse is null"
     * error.
     */
    private FileResponse getResponse() throws Exception {
        if (response == null) {
            getLogger().info(tag, "waitResult # response is null , try generate");
            response = buildResponse(getNextBlockSize(), FileResponse.Status.FAIL, new DownloadException("fileResponse is null"));
        }
        return response;
    }

    /**
     * A null address falls back to a bare address on the request URL; the current position is
     * passed separately from the range start so a resumed block continues where it stopped.
     */
    private BlockRequest buildBlockCallParams(String url, BlockInfo blockInfo, BlockStat address) {
        if (address == null) {
            address = new BlockStat(url, null, null, null);
        }
        int index = blockInfo.getIndex();
        long rangeLeft = blockInfo.getStartPos();
        long rangeRight = blockInfo.getRangeRight();
        long pos = blockInfo.getCurrentPos();
        return BlockRequest.newBuilder()
                .index(index)
                .rangeLeft(rangeLeft)
                .currentPos(pos)
                .rangeRight(rangeRight)
                .address(address)
                .blockInfo(blockInfo)
                .build();
    }

    /**
     * Synchronized so concurrent callers create a single queue.
     */
    private synchronized void ensureInsertQueue() {
        if (insertQueue == null) {
            insertQueue = new LinkedBlockingQueue<>();
        }
    }

    /**
     * START responses carry the collector's download stat, other statuses its snapshot; percent
     * and currentLength are taken from downloadedSize at build time.
     */
    private FileResponse buildResponse(long blockSize, FileResponse.Status status, DownloadException error) {
        if (blockSize > 0) {
            downloadedBytes = blockSize;
        }
        DownloadSnapshotData stat;
        if (status == FileResponse.Status.START) {
            stat = responseFactory.getDownloadStat();
        } else {
            stat = responseFactory.getSnapshot();
        }
        return FileResponse.newBuilder()
                .request(request)
                .downloadedBytes(downloadedBytes)
                .status(status)
                .error(error)
                .tmpFilePath(taskKey)
                .totalLength(totalLength)
                .percent(MiscUtils.percentOf(downloadedSize.get(), totalLength))
                .extra(stat)
                .networkType(netChannelType)
                .currentLength(downloadedSize.get())
                .build();
    }

    /**
     * 优先使用更快的地址
     */
    private BlockStat chooseFastestAddress(BlockStat realUsedAddress) {
        BlockStat fastest = takeFasterAddress(realUsedAddress);
        if (fastest == null) {
            return realUsedAddress;
        }
        return fastest;
    }

    /**
     * Uses the bytes downloaded since start and the elapsed time, together with the split
     * settings, to size the next block.
     */
    private long getNextBlockSize() {
        return getBlockSizeCalculator().calculate(totalLength, initialDownloaded, startTime, downloadedSize.get(),
                startFactor, minCount, decayFactor);
    }

    private SpeedSampler getBlockSizeCalculator() {
        return blockSizeCalculator;
    }

    private void addDownloaded(long delta) {
        downloadedSize.addAndGet(delta);
    }

    /**
     * Persists the breakpoint at once so the new block survives a restart; a save failure is only
     * printed.
     */
    public void addBlockInfo(BlockInfo blockInfo) {
        breakpointInfo.addBlock(blockInfo);
        try {
            saveBreakpoint(request, breakpointInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the task was built without a download queue.
     */
    public void enqueueBlock(BlockInfo blockInfo) {
        if (downloadQueue != null) {
            downloadQueue.add(blockInfo);
        }
    }

    public void markRequestEnd(BlockInfo blockInfo) {
        CostRecord costRecord = callCosts.get(blockInfo);
        if (costRecord != null) {
            costRecord.requestEndAt = System.currentTimeMillis();
        }
    }

    public void sendWriteTask(final ResponseByteInfo buffer) {
        writeThread.enqueueChunk(buffer);
    }

    /**
     * The network type reported in responses switches to the requested type only when the network
     * now in use belongs to it; e.g. a DUAL_CELL request with NETWORK_SUB_WIFI keeps the current
     * value, and NETWORK_WIFI never changes it.
     */
    public void updateNetChannelType(IHttpStack.NetworkType updateType) {
        NetChannelType netTypeInRequest = request.getNetChannelType();

        switch (updateType) {
            case NETWORK_CELLULAR:
                if (netTypeInRequest == NetChannelType.DUAL_NET
                        || netTypeInRequest == NetChannelType.TREBLE_NET
                        || netTypeInRequest == NetChannelType.DUAL_CELL
                        || netTypeInRequest == NetChannelType.DUAL_CELL_DUAL_WIFI) {
                    netChannelType = netTypeInRequest;
                }
                break;
            case NETWORK_WIFI:
                break;
            case NETWORK_SUB_WIFI:
                if (netTypeInRequest == NetChannelType.DUAL_WIFI
                        || netTypeInRequest == NetChannelType.TREBLE_NET
                        || netTypeInRequest == NetChannelType.DUAL_CELL_DUAL_WIFI) {
                    netChannelType = netTypeInRequest;
                }
                break;
            case NETWORK_SUB_CELL:
                if (netTypeInRequest == NetChannelType.DUAL_CELL
                        || netTypeInRequest == NetChannelType.DUAL_CELL_DUAL_WIFI) {
                    netChannelType = netTypeInRequest;
                }
                break;
        }

        LogManager.logWarning(tag, "refreshUsingNetChannelType " + netChannelType);
    }

    /**
     * Returns null when no channels are configured, letting the caller keep its own address.
     */
    public BlockStat getAddressRequest(int callIndex) {
        Channel address = pickAddress(callIndex);
        if (address == null) {
            return null;
        }
        return buildRequestFromAddress(address);
    }

    /**
     * A count of 0 enables multi-address mode immediately, which later makes enableMultiAddress
     * return early.
     */
    public void setAddressList(ChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
        if (channelConfig.getCount() == 0) {
            useMultiAddress = true;
        }
        notifyFirstAddress(channelConfig.getChannels());
    }

    /**
     * Total length, initial bytes and start time recorded here are the inputs to block sizing, so
     * they are set before any call starts.
     */
    public FileResponse startDownload() throws Exception {
        totalLength = breakpointInfo.getTotalLength();
        initialDownloaded = downloadedSize.get();
        startTime = System.currentTimeMillis();
        callback = new BlockListener() {

            @Override
            public void onSuccess(BlockCall call, BlockResponse blockResult) {
                // Wakes the onCancel waiter as soon as the replacement call connects, instead of
                // letting it sit out the 3-second wait.
                if (call == replacementCall) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                callFactory.getDispatcher()
                        .info(tag, "onConnectSuccess call:" + call.getLogTag() + " # " + blockResult);
                // The first success after start triggers the one-time fan-out unless shutdown has
                // begun.
                if (!finished && !FileDownloadTask.this.isTerminated()) {
                    assignOtherCalls(blockResult);
                }
            }

            @Override
            public void onError(BlockCall call, BlockResponse errorResult) {
                callFactory.getDispatcher()
                        .info(tag, "onConnectFail call:" + call + " # fail: " + errorResult.getError());
                // A connect failure of any call fails the whole task.
                response = buildResponse(getNextBlockSize(), FileResponse.Status.FAIL, errorResult.getError());
                terminate();
            }

            @Override
            public void onProgress(BlockCall call, long persistBytes, final long currentOffset) {
                // not use on this block call
            }

            // Called whenever a call ends, including calls stopped by this task; it either reuses
            // the call's address for the next block, ends the writer, or swaps in a faster
            // address.
            @Override
            public void onCancel(BlockCall call, BlockResponse result) {
                callFactory.getDispatcher().info(tag, "onDownloadEnd # " + result + " # " + call);
                //请求结束，未必成功。自己停止时也会回调结束
                removeCall(call);
                recordInsertCost(call.getBlockInfo());

                // do nothing on here and waiting for downloadWriter
                if (result != null && result.isFailed()) {
                    return;
                }

                //如果是用户停止，没必要下发新的请求
                if (!finished && result != null && result.getStatus() == BlockResponse.Status.OK && !FileDownloadTask.this.isTerminated()) {
                    // The first split strategy is applied before polling, and the call claims the
                    // insert slot only if no other call holds it.
                    firstStrategy.apply();
                    BlockInfo freeBlockInfo = nextBlock(insertBusy.compareAndSet(false, true));
                    if (freeBlockInfo != null) {
                        callFactory.getDispatcher().info(tag, "new call :" + freeBlockInfo);
                        BlockStat connectAddress = result.getConnectAddress();
                        //State.OK,才进行网络切换。
                        if (!isDownloadQueueEmpty()) {
                            //如果下载队列不为空，则重新获取下网络类型
                            IHttpStack.NetworkType networkType = context.getNetworkAdviser().getPreferredNetworkType();
                            if (networkType != null) {
                                connectAddress.setNetworkType(networkType);
                            }
                        }
                        startCall(freeBlockInfo, connectAddress);
                        return;
                    }
                }

                // With no calls left and the writer still running, the end marker lets writer.run
                // return so startDownload can finish.
                if (hasNoCalls() && !writeFinished) {
                    callFactory.getDispatcher().info(tag, "the last call finished, notify write task end");
                    notifyWriteTaskEndTag();
                    return;
                }

                if (finished || FileDownloadTask.this.isTerminated() || result == null) {
                    return;
                }

                BlockStat fastestAddress = chooseFastestAddress(result.getConnectAddress());
                if (fastestAddress == null) {
                    return;
                }

                //替换使用更快的Address来进行下载
                synchronized (lock) {
                    boolean isTimeOut = false;
                    // Iterates a snapshot; the first completed call is cancelled and its block
                    // restarted on the faster address, then this thread waits up to 3 seconds for
                    // that call to connect while holding lock.
                    for (BlockCall call1 : new ArrayList<>(calls)) {
                        if (call1.isCompleted()) {
                            callFactory.getDispatcher().info(tag, "new call : replace old call :" + call1);
                            //只替换完成的call
                            call1.cancel();
                            removeCall(call1);
                            replacementCall = startCall(call1.getBlockInfo(), fastestAddress);
                            isTimeOut = true;
                            break;
                        }
                    }
                    if (isTimeOut) {
                        try {
                            //等待新请求连接成功或超时
                            lock.wait(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        callFactory.getDispatcher().info(tag, call + "wait timeout or notified");
                    }
                }
            }

            @Override
            public void onResult(BlockCall call, BlockResponse result) {
                callFactory.getDispatcher().info(tag, "onReadFail call:" + call + " # fail: " + result.getError());
                // A read failure of any call fails the whole task.
                response = buildResponse(getNextBlockSize(), FileResponse.Status.FAIL, result.getError());
                terminate();
            }
        };

        // The first block comes only from the download queue and may take up to 3 seconds to
        // arrive.
        BlockInfo blockInfo = nextBlock(false);
        if (isTerminated()) {
            LogManager.logWarning(tag, "jobTerminate");
            return getResponse();
        }

        // Only one call starts here; the rest are added after it connects. writeThread.run blocks
        // until the writer ends, by which time the callbacks have set the response.
        if (blockInfo != null) {
            BlockRequest request = buildBlockCallParams(this.request.getUrl(), blockInfo, null);
            BlockCall blockCall = callFactory.newBlock(request, FileDownloadTask.this);
            calls.add(blockCall);
            blockCall.setListener(callback);
            writeThread.run();
            LogManager.logWarning(tag, "writeThread run finish");
            return getResponse();
        } else {
            LogManager.logWarning(tag, "first blockInfo is null, return");
            return getResponse();
        }

    }

    /**
     * finished is set first so callbacks stop issuing calls; sentinels are queued before
     * clearCalls because their count comes from calls, and the breakpoint is saved so a later run
     * can resume.
     */
    public void terminate() {
        finished = true;
        writeThread.stop();
        if (calls != null) {
            for (final BlockCall call : calls) {
                call.stop();
            }
        }
        notifyWriteTaskEnd();//还是写一个任务结束
        cancelQueues();
        try {
            saveBreakpoint(request, breakpointInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        clearCalls();
    }

    /**
     * Unlike terminate, calls are cancelled rather than stopped and the block list is cleared
     * instead of saved.
     */
    public void cancel() {
        LogManager.logWarning(tag, "cancel");
        finished = true;

        writeThread.stop();
        if (calls != null) {
            for (final BlockCall call : calls) {
                call.cancel();
            }
        }
        notifyWriteTaskEnd();//还是写一个任务结束
        cancelQueues();
        if (breakpointInfo != null) {
            breakpointInfo.getBlockInfoList().clear();
        }
        clearCalls();
    }

    /**
     * Hands out the candidate only if it differs by ip or network type and is more than 1/0.75
     * times faster; e.g. candidate 400 against current 250 gives 300 > 250, so it is returned and
     * cleared, but against 320 it is kept.
     */
    public synchronized BlockStat takeFasterAddress(BlockStat current) {
        if (fastestAddress == null) {
            return null;
        }
        if (!fastestAddress.getIp().equals(current.getIp())
                || fastestAddress.getNetworkType() != current.getNetworkType()) {
            //确认是否速度更快
            if (fastestAddress.getSpeed() * 0.75f > current.getSpeed()) {
                //旧值标记无用。
                BlockStat active = fastestAddress;
                fastestAddress = null;
                return active;
            }
        }
        return null;
    }

    /**
     * Clears pending blocks first so the sentinels are the next items the calls receive.
     */
    public void cancelQueues() {
        clearQueues();
        getLogger().info(tag, "cancel download queue");
        cancelQueue(downloadQueue);
        getLogger().info(tag, "cancel insert queue");
        cancelQueue(insertQueue);
    }

    /**
     * Candidates are kept only after the main queue has drained and only with a measured positive
     * speed; a new candidate replaces the stored one only when it is faster.
     */
    public void updateFastestAddress(String id, BlockStat fastestAddress) {
        //更快地址只能在主下载队列消耗干净后才能使用，
        //不然丢弃
        if (!isDownloadQueueEmpty() || fastestAddress == null || !fastestAddress.isSpeedMeasured() || fastestAddress.getSpeed() <= 0) {
            return;
        }

        synchronized (this) {
            BlockStat active = this.fastestAddress;
            if (active == null || active.getSpeed() < fastestAddress.getSpeed()) {
                getLogger().info(id, "updateFastestAddress # " + fastestAddress);
                this.fastestAddress = fastestAddress;
            }
        }
    }

    /**
     * Adds or replaces the mtag parameter; an empty or unchanged result keeps the old URL, but the
     * md5 is stored either way.
     */
    public void onMd5Changed(String md5) {
        getLogger().debug(tag, "notifyMd5Changed : "+md5);
        String oldUrl = request.getUrl();
        String newUrl = UrlUtils.replaceOrAddParam(oldUrl, "mtag", md5);
        if (!StringUtils.isEmpty(newUrl) && !newUrl.equals(oldUrl)) {
            getLogger().info(tag, "url changed from  " + oldUrl + " to " + newUrl);
            oldUrl = newUrl;
        }
        request = FileRequest.toBuilder(request).url(oldUrl).md5(md5).build();
    }

    public void updateRequestUrl(String replaceUrl) {
        request = FileRequest.toBuilder(request).replaceUrl(replaceUrl).build();
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void clearQueues() {
        if (downloadQueue != null) {
            downloadQueue.clear();
        }
        if (insertQueue != null) {
            insertQueue.clear();
        }
    }

    public void clearCalls() {
        if (calls != null) {
            calls.clear();
        }
    }

    /**
     * Returns the current value and then increments it, starting from 0.
     */
    public int nextSerial() {
        return serialCounter++;
    }

    /**
     * Counts breakpoint blocks plus any extra blocks.
     */
    public int getTotalBlockCount() {
        int extraSize = extraBlocks == null ? 0 : extraBlocks.size();
        return breakpointInfo.getBlockInfoList().size() + extraSize;
    }

    public ByteInfoPool getFileConfig() {
        return context.getEngine().getByteInfoPool();
    }

    /**
     * 已下载完成的部分，包括已下载完成的分片。
     */
    public long getDownloadedSize() {
        return downloadedSize.get();
    }

    public int getCallCount() {
        return calls.size();
    }

    public List<BlockCall> getCalls() {
        return calls;
    }

    /**
     * Reads the type from the request, not the netChannelType field that updateNetChannelType
     * changes.
     */
    public NetChannelType getNetChannelType() {
        return request.getNetChannelType();
    }

    public int getThreadCount() {
        return threadCount;
    }

    public File getFile() {
        return request.getFile();
    }

    public FileCall getContext() {
        return context;
    }

    public String getFileKey() {
        return request.getId();
    }

    public Logger2 getLogger() {
        return context.getEngine().getDebugLogger();
    }

    public ChannelConfig getAddressList() {
        return channelConfig;
    }

    public String getUrl() {
        return request.getPreMd5();
    }

    public float getProgress() {
        if (response != null) {
            return response.getSpeed();
        }
        return 0f;
    }

    public DownloadStatCollector getResponseFactory() {
        return responseFactory;
    }

    public String getContextName() {
        return context.getTag();
    }

    public long getTotalLength() {
        return totalLength;
    }


    public boolean isAssignedOther() {
        return otherCallAssigned.get();
    }

    /**
     * Throws if the task was built without a download queue.
     */
    public boolean isDownloadQueueEmpty() {
        return downloadQueue.size() == 0;
    }

    /**
     * Reflects cancellation of the owning call, which is separate from the finished flag set by
     * terminate and cancel.
     */
    public boolean isTerminated() {
        return context.isCancelled();
    }

    /**
     * Millisecond timestamps for one block, logged by recordInsertCost as three intervals.
     */
    public static class CostRecord {
        long queuedAt;
        long insertedAt;
        long requestEndAt;
        long doneAt;
    }
}
