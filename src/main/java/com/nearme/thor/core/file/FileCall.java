/*
 * Runs one file download as a Task. setListener wraps the caller's listener in a logging forwarder
 * and submits the call to the engine's executor; execute() then reports start, skips to failure
 * when there is no network, and otherwise passes the request through an interceptor chain. The
 * result is routed to onPause, onSuccess or onFailed, with pause taking precedence over the
 * outcome. Byte counts and totals are read from the engine's breakpoint store first, then from the
 * controller set by setControl, then from the request. cancel() wipes the breakpoint and the file,
 * while pause() keeps both.
 */
package com.nearme.thor.core.file;

import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.api.exception.NoNetWorkException;
import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.net.NetworkAdviser;
import app.util.IdGenerator;
import app.download.interceptor2.DownloadInterceptor;
import app.download.interceptor2.FileCheckInterceptor;
import app.download.interceptor2.RealInterceptorChain;
import app.download.interceptor2.RetryInterceptor;
import app.download.interceptor2.SplitInterceptor;
import app.download.interceptor.Interceptor;
import app.download.breakpoint.BreakpointStore;
import logging.Logger2;
import task.Task;
import tempfile.TempFileMonitor;
import core.util.FileUtils;
import core.util.LogManager;
import core.util.NetworkUtil2;

import java.util.ArrayList;
import java.util.List;

public class FileCall extends Task {
    /**
     * Log tag made of "DlCore-", the task name set by the super call, and "#"; setTmpPathIndex
     * builds getTag() on top of it.
     */
    private final String tag;
    private final DownloadEngine engine;
    private final FileRequest request;
    private final BreakpointStore breakpointStore; // 断点存储
    private final NetworkAdviser networkAdviser;
    private FileCallListener listener;
    private FileDownloadTask control;
    /**
     * Empty until setTmpPathIndex runs; interceptors take getTag() when the chain is built, so an
     * index set after execute starts does not reach them.
     */
    private String tmpPathPrefix = "";

    /**
     * Builds a fresh interceptor list on each run and starts the chain at index 0. In list order
     * RetryInterceptor comes first, then the engine's own interceptors, then file check and split,
     * and DownloadInterceptor, which holds this call, comes last.
     */
    private FileResponse executeRequest() throws Exception {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new RetryInterceptor(getTag()));
        interceptors.addAll(engine.getInterceptors());
        interceptors.add(new FileCheckInterceptor(getTag()));
        interceptors.add(new SplitInterceptor(getTag()));
        interceptors.add(new DownloadInterceptor(this));
        return new RealInterceptorChain(this, request, interceptors, 0).
                proceed(request);
    }

    public FileCall(DownloadEngine engine, FileRequest request) {
        // The name appends an IdGenerator number to the request id, so two calls for the same
        // request get different names and tags.
        super("FileCall:" + request.getId() + "#" + IdGenerator.nextId());
        this.engine = engine;
        this.request = request;
        this.tag = "DlCore-" + name + "#";
        this.breakpointStore = engine.getJsonConverter();
        this.networkAdviser = new NetworkAdviser(engine.getDebugLogger());
    }

    private void finishCall() {
        TempFileMonitor.getInstance(getLogger()).unregisterObserver(request);
    }

    public void setControl(FileDownloadTask controller) {
        this.control = controller;
    }

    @Override
    public void cancel() {
        // After stopping the controller, release() removes the breakpoint record and deletes the
        // file tree, so unlike pause nothing is left to resume from.
        super.cancel();
        LogManager.logWarning(this.tag, "cancel");
        if (control != null) {
            control.cancel();
        }
        release();
    }

    @Override
    protected void execute() {
        Logger2 logger = engine.getDebugLogger();
        logger.logDebug(tag, "start():" + request);
        // The start event carries the bytes already recorded in the breakpoint store, so a resumed
        // file starts from its saved count, for example 250 of 1000.
        listener.onStart(this, FileResponse.newBuilder().setStatus(FileResponse.Status.START)
                .setCurrentLength(getDownloadedBytes())
                .setTotalLength(getTotalLength())
                .build());
        FileResponse response = null;
        try {
            // With no network the chain is skipped, and a FAIL response carrying
            // NoNetWorkException is reported unless the call was paused meanwhile.
            if (NetworkUtil2.isNetworkAvailable()) {
                response = executeRequest();
            } else {
                response = FileResponse.newBuilder().setStatus(FileResponse.Status.FAIL)
                        .setError(new NoNetWorkException()).build();
            }
            // Pause wins over the outcome: a call paused during the run reports onPause even when
            // the chain returned SUCCESS or FAIL.
            if (isPaused()) {
                dispatchPause(response);
            } else if (response != null
                    && response.getStatus() == FileResponse.Status.SUCCESS) {
                listener.onSuccess(this, response);
            } else {
                // A null chain result becomes FAIL, with the current length from the breakpoint
                // store and the total from getTotalLength.
                if (response == null) {
                    response = FileResponse.newBuilder()
                            .setError(new DownloadException("response is null"))
                            .setStatus(FileResponse.Status.FAIL)
                            .setCurrentLength(getDownloadedBytes())
                            .setTotalLength(getTotalLength()).build();
                }
                listener.onFailed(this, response);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (isPaused()) {
                dispatchPause(response);
            } else {
                // response is still null when executeRequest threw. It is non-null only when a
                // later step, such as a listener callback, threw; it is then re-marked FAIL and
                // keeps its lengths.
                FileResponse r = response;
                if (r == null) {
                    r = FileResponse.newBuilder()
                            .setStatus(FileResponse.Status.FAIL)
                            .setError(new DownloadException(e1))
                            .setCurrentLength(getDownloadedBytes())
                            .setTotalLength(getTotalLength())
                            .build();
                } else {
                    r = FileResponse.toBuilder(r).setStatus(FileResponse.Status.FAIL)
                            .setError(new DownloadException(e1)).build();
                }
                listener.onFailed(this, r);
            }
        }

    }

    @Override
    protected void onFinished() {
        engine.getDebugLogger().logDebug(tag, "finished():" + request);
        finishCall();
    }

    @Override
    protected void onInterrupted(InterruptedException e) {
        listener.onFailed(this, FileResponse.newBuilder().setStatus(FileResponse.Status.FAIL)
                .setError(new DownloadException(e))
                .build());
    }

    @Override
    public void pause() {
        // Unlike cancel, pause only terminates the controller and keeps the breakpoint record and
        // file, which getDownloadedBytes reads back later.
        super.pause();
        if (control != null) {
            control.terminate();
        }
    }

    private void dispatchPause(FileResponse temp) {
        // Reads the paused field directly; when it is clear the response is not delivered and only
        // a debug line is logged.
        if (paused) {

            FileResponse c;
            // With no response, the PAUSE response takes its lengths from the breakpoint store;
            // otherwise the given response is copied with only the status switched.
            if (temp == null) {
                c = FileResponse.newBuilder().setStatus(FileResponse.Status.PAUSE)
                        .setCurrentLength(getDownloadedBytes())
                        .setTotalLength(getTotalLength())
                        .build();
            } else {
                c = FileResponse.toBuilder(temp).setStatus(FileResponse.Status.PAUSE).build();
            }
            listener.onPause(this, c);

        } else {
            engine.getDebugLogger().logDebug(this.tag, "canceled: " + temp);
        }
    }

    @Override
    public String toString() {
        return request.toString();
    }

    public BreakpointStore getBreakpointStore() {
        return this.breakpointStore;
    }

    public FileCallListener getListener() {
        return listener;
    }

    public DownloadEngine getEngine() {
        return engine;
    }

    public void release() {
        clearBreakpoint(); //清除断点信息
        FileUtils.deleteFileTree(request.getFile());
    }

    public void clearBreakpoint() {
        BreakpointStore converter = getBreakpointStore();
        converter.remove(request);
    }

    /**
     * Sums currentPos minus startPos over all stored blocks: blocks 0→100 and 500→650 give 100 +
     * 150 = 250. A missing store, record or block list gives 0.
     */
    public long getDownloadedBytes() {
        BreakpointStore converter = getBreakpointStore();
        long downloadedBytes = 0L;

        if (converter != null) {
            BreakpointInfo info = converter.query(request);
            if (info != null) {
                List<BlockInfo> blocks = info.getBlockInfoList();
                if (blocks != null) {
                    for (BlockInfo block : blocks) {
                        downloadedBytes += (block.getCurrentPos() - block.getStartPos());
                    }
                }
            }
        }
        return downloadedBytes;
    }

    public void setListener(FileCallListener listener) {
        // Installing the listener also submits this call to the engine's executor, so this is the
        // step that starts the download, and the listener is set before execute() reads it.
        this.listener = new ForwardingListener(listener); //拦截回调，做统一的日志打印
        engine.getTaskExecutor().execute2(this);
    }

    public String getTag() {
        return tmpPathPrefix;
    }

    public FileRequest getRequest() {
        return request;
    }

    public float getProgress() {
        // Reports 0 until setControl has supplied a controller.
        if (control != null) {
            return control.getProgress();
        }
        return 0f;
    }

    private Logger2 getLogger() {
        return engine.getDebugLogger();
    }

    public String getTmpFilePath(FileRequest request) {
        return storage.FileUtils.getTempFilePath(request.getFile());
    }

    /**
     * 获取文件总长度
     */
    public long getTotalLength() {
        // Prefers the breakpoint record, then the controller, then the length declared in the
        // request, which is 0 if the builder never set it.
        BreakpointInfo info = queryBreakpointInfo();
        if (info != null) {
            return info.getTotalLength();
        }
        if (control != null) {
            return control.getTotalLength();
        }
        return request.getTotalLength();
    }

    private BreakpointInfo queryBreakpointInfo() {
        BreakpointStore converter = getBreakpointStore();
        if (converter != null) {
            return converter.query(request);
        }
        return null;
    }

    public boolean isWaiting() {
        // Asks the same TempFileMonitor that onFinished unregisters this request from.
        return TempFileMonitor.getInstance(getLogger()).checkExists(this, request);
    }

    public void setTmpPathIndex(int i) {
        // With tag T, index 2 gives T followed by "2#", and getTag() returns that from then on.
        this.tmpPathPrefix = tag + i + "#";
    }

    public DownloadConfig getConfig() {
        return engine.getConfig();
    }

    public boolean isCancelled() {
        return isCanceled();
    }

    public NetworkAdviser getNetworkAdviser() {
        return networkAdviser;
    }

    /**
     * Start, success, failure and pause are logged with the call and response before forwarding;
     * block and finish events pass through without logging. A null delegate only drops the
     * forwarding.
     */
    class ForwardingListener implements FileCallListener {
        private final FileCallListener delegate;

        public ForwardingListener(FileCallListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onSuccess(FileCall task, FileResponse res) {
            getLogger().logDebug(tag, "onSuccess:" + task + " # " + res);
            if (delegate != null) {
                delegate.onSuccess(task, res);
            }
        }

        @Override
        public void onFailed(FileCall task, FileResponse res) {
            getLogger().logDebug(tag, "onFailed:" + task + " # " + res);
            if (delegate != null) {
                delegate.onFailed(task, res);
            }
        }

        @Override
        public void onBlockComplete(FileCall task, BlockInfo info) {
            if (delegate != null) {
                delegate.onBlockComplete(task, info);
            }
        }

        @Override
        public void onStart(FileCall task, FileResponse res) {
            getLogger().logDebug(tag, "onStart:" + task + " # " + res);
            if (delegate != null) {
                delegate.onStart(task, res);
            }
        }

        @Override
        public void onBlockStart(FileCall task, BlockInfo info) {
            if (delegate != null) {
                delegate.onBlockStart(task, info);
            }
        }

        @Override
        public void onPause(FileCall task, FileResponse res) {
            getLogger().logDebug(tag, "onPause:" + task + " # " + res);
            if (delegate != null) {
                delegate.onPause(task, res);
            }
        }

        @Override
        public void onFinish(FileCall task, FileResponse res) {
            if (delegate != null) {
                delegate.onFinish(task, res);
            }
        }
    }

}
