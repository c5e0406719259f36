/*
 * Re-runs the rest of the chain while it answers FAIL. The error type decides whether to retry on
 * another URL, retry with a rebuilt length, wait and retry, or give up. Before each retry the
 * request's failure hook is called and retryCount is increased. Counters are instance fields, so
 * they accumulate across every pass and every intercept call on this object. The loop returns the
 * last response on a non-FAIL answer, on cancellation or when a branch gives up; a call already
 * cancelled before the first pass returns null.
 */
package app.download.interceptor2;

import app.download.interceptor.Interceptor.InterceptorChain;
import app.download.retry.RetryTimesController;

import com.nearme.thor.core.api.exception.BreakpointInfoException;
import com.nearme.thor.core.api.exception.ContentLengthChangeException;
import com.nearme.thor.core.api.exception.ContentRangeNotSupportException;
import com.nearme.thor.core.api.exception.DownloadCheckFailedException;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.api.exception.FileNotExistException;
import com.nearme.thor.core.api.exception.NoStoragePermissionException;
import com.nearme.thor.core.file.FileRequest;
import com.nearme.thor.core.file.FileResponse;

import core.util.LogManager;
import core.util.NetworkUtil2;

public class RetryInterceptor extends AbstractInterceptor {

    /**
     * Supplies replacement URLs and reports when none are left. Both the type-2 branch and
     * createRetryRequest draw on it.
     */
    private final RetryTimesController newTimesController = new RetryTimesController();
    private int checkFailedRetryCount;
    private int fileDeleteRetryCount;
    private int breakpointRetryCount;

    private int retryCount;

    public RetryInterceptor(String fileCall2) {

    }

    @Override
    String getTag() {
        return "FileRetry";
    }

    @Override
    public FileResponse intercept(InterceptorChain chain) throws Exception {
        FileRequest request = chain.getRequest();
        FileResponse response = null;
        while (!chain.call().isCancelled()) {
            try {
                // Each pass gets its own temp path index: 0 on the first pass, 1 after the first
                // failure, and so on.
                chain.call().setTmpPathIndex(retryCount);
                if (retryCount > 0) {
                    LogManager.logWarning(getLogTag(chain.call()), request + ", " + this);
                }
                response = chain.proceed(request);
                // A FAIL seen after cancellation is returned as is, without the failure hook and
                // without a retry.
                if (response != null && response.getStatus() == FileResponse.Status.FAIL && !chain.call().isCancelled()) {
                    //执行onFailure回调
                    request.getInterceptor().onFailure(chain.call(), response);
                    DownloadException exception = response.getError();
                    retryCount++;
                    LogManager.logWarning(getLogTag(chain.call()), "An error occurred, may try again # " + exception);
                    if (exception instanceof DownloadCheckFailedException) {
                        chain.call().release();
                        DownloadCheckFailedException checkFailedException = (DownloadCheckFailedException) exception;
                        boolean connected = NetworkUtil2.isNetworkConnected();
                        // Type 1, a hash mismatch, is final while the network is connected. Type 1
                        // without a connection falls into the counted retry below, as does any
                        // type other than 1 or 2.
                        if (connected && (checkFailedException.getType() == 1)) {
                            return response;
                        } else { //更换URL下载
                            // Type 2 retries on a new URL for as long as the controller has any
                            // left, with no counter of its own.
                            if (2 == checkFailedException.getType()) {
                                if (newTimesController.isExhausted()) {
                                    return response;
                                } else {
                                    request = FileRequest.toBuilder(request)
                                            .setUrl(newTimesController.getRetryUrl(request.getErrorHandler(), request.getUrl()))
                                            .build();
                                    continue;
                                }
                            } else {
                                // md5 check failures: at most 2 attempts
                                checkFailedRetryCount++;
                                // The counter rises before the test, so only the first such
                                // failure retries: 1 < 2 retries, and 2 returns. If no URL is
                                // left, the loop breaks and returns the response.
                                if (2 > checkFailedRetryCount) {
                                    FileRequest newRequest = createRetryRequest(request, chain);
                                    if (newRequest != null) {
                                        request = newRequest;
                                        continue;
                                    }
                                } else {
                                    return response;
                                }
                            }
                        }
                    } else if ((exception instanceof FileNotExistException) || (exception instanceof NoStoragePermissionException)) {
                        chain.call().release();
                        // Allows three retries one second apart. The fourth such failure resets
                        // the counter to 0 and returns the response.
                        if (fileDeleteRetryCount < 3) {
                            Thread.sleep(1000L);
                            fileDeleteRetryCount++;
                            continue;
                        } else {
                            fileDeleteRetryCount = 0;
                        }
                    } else if (exception instanceof ContentRangeNotSupportException) {
                        // Retries on another URL while any remain; otherwise the loop breaks with
                        // this response.
                        FileRequest newRequest = createRetryRequest(request, chain);
                        if (newRequest != null) {
                            request = newRequest;
                            continue;
                        }
                    } else if (exception instanceof ContentLengthChangeException) {
                        // Retries with the length the server reported, with no limit on how often.
                        long contentLength = ((ContentLengthChangeException) exception).getContentLength();
                        request = FileRequest.toBuilder(request).setTotalLength(contentLength).build();
                        chain.call().release();
                        continue;
                    } else if (exception instanceof BreakpointInfoException) {
                        // Only one retry for this error over the life of the instance.
                        if (breakpointRetryCount < 1) {
                            chain.call().release();
                            breakpointRetryCount++;
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = FileResponse.newBuilder()
                        .setError(new DownloadException(e))
                        .setStatus(FileResponse.Status.FAIL)
                        .build();
            }
            break;
        }
        return response;
    }

    /**
     * Builds a request on the next URL, marked with retry type 1, and releases the call only in
     * that case. Once the controller is exhausted it returns null and leaves the call as is.
     */
    private FileRequest createRetryRequest(FileRequest request, InterceptorChain chain) {
        FileRequest newRequest = null;
        if (!newTimesController.isExhausted()) {
            newRequest = FileRequest.toBuilder(request)
                    .setUrl(newTimesController.getRetryUrl(request.getErrorHandler(), request.getUrl()))
                    .setRetryType(1)
                    .build();
            chain.call().release();
        }
        return newRequest;
    }

    @Override
    public String toString() {
        return "FileRetryInterceptor{" +
                "checkFailedRetryCount=" + checkFailedRetryCount +
                ", newTimesController=" + newTimesController +
                ", mFileDeleteRetryCount=" + fileDeleteRetryCount +
                '}';
    }
}
