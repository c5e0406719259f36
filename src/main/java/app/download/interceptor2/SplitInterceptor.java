/*
 * Makes sure the request has breakpoint info with a block layout before the download step. It
 * picks a split strategy from the request's split mode, then finds or creates the stored info. The
 * strategy produces the block list, which is saved, and the request is passed on, carrying the
 * total length if the split learned one. A stored record without a block list yields a FAIL with
 * BreakpointInfoException instead.
 */
package app.download.interceptor2;

import app.download.breakpoint.BreakpointStore;
import app.download.interceptor.Interceptor.InterceptorChain;
import app.download.split.DefaultSplitStrategy;
import app.download.split.FixedSizeSplitStrategy;
import app.download.split.IncrementSplitStrategy;
import app.download.split.SplitStrategy;

import com.nearme.thor.core.api.exception.BreakpointInfoException;
import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.BlockInfo;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileRequest;
import com.nearme.thor.core.file.FileResponse;

import core.util.LogManager;

import java.io.IOException;
import java.util.List;

public class SplitInterceptor extends AbstractInterceptor {

    public SplitInterceptor(String tag) {
    }

    @Override
    String getTag() {
        return "FileSplit";
    }

    @Override
    public FileResponse intercept(InterceptorChain chain) throws Exception {
        FileCall call = chain.call();
        FileRequest request = chain.getRequest();
        LogManager.logWarning(getLogTag(call), "request:" + request);
        // The default strategy is used unless the split mode is INCREMENT or FIXED_SIZE.
        SplitStrategy splitStrategy = new DefaultSplitStrategy(call);
        if (request.getSplitMode() == FileRequest.Split.INCREMENT) {
            splitStrategy = new IncrementSplitStrategy();
        } else if (request.getSplitMode() == FileRequest.Split.FIXED_SIZE) {
            splitStrategy = new FixedSizeSplitStrategy(request.getFixedBlockSize(), call);
        }
        BreakpointStore breakpointStore = call.getBreakpointStore();
        BreakpointInfo breakpointInfo = breakpointStore.find(request);
        if (breakpointInfo == null) {
            breakpointInfo = breakpointStore.create(request);
            // A new record starts with the request's total length, which may be 0 when the size is
            // not known yet.
            breakpointInfo.setTotalLength(request.getTotalLength());
        } else {
            List<BlockInfo> blocks = breakpointInfo.getBlockInfoList();
            // A found record whose block list is null cannot be resumed; RetryInterceptor retries
            // this error once.
            if (blocks == null) {
                LogManager.logWarning(getLogTag(call), "recover breakpointInfo fail, try again!");
                return FileResponse.newBuilder()
                        .setStatus(FileResponse.Status.FAIL)
                        .setError(new BreakpointInfoException("recover breakpointInfo fail # list is empty"))
                        .build();
            }
        }
        BreakpointInfo newBreakpointInfo = splitStrategy.split(request, breakpointInfo);
        // Example: a request with totalLength 0 whose split finds 5000000 bytes is rebuilt with
        // 5000000, so later interceptors see the real size. A non-zero length on the request is
        // never overwritten.
        if (request.getTotalLength() == 0 && newBreakpointInfo.getTotalLength() != 0) {
            request = FileRequest.toBuilder(request)
                    .setTotalLength(newBreakpointInfo.getTotalLength())
                    .build();
            LogManager.logWarning(getLogTag(call), "totalLength = 0, must update : " + request);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(newBreakpointInfo.getTotalLength()).append("\n");
        for (BlockInfo blockInfo : newBreakpointInfo.getBlockInfoList()) {
            builder.append("#").append(blockInfo).append("\n");
        }
        call.getEngine().getDebugLogger().w(getLogTag(call), builder.toString());
        try {
            // A failed save is only printed, so the download still goes on without the layout
            // being stored.
            breakpointStore.save(request, newBreakpointInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chain.proceed(request);
    }
}
