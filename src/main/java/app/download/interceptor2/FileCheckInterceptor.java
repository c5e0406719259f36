/*
 * Guards a download before and after the rest of the chain runs. Before, it rejects bad URLs and a
 * null target file, and it returns SUCCESS at once when the target exists unless forced redownload
 * is set. It then reconciles the saved breakpoint with the temp file and checks storage and
 * network. Each of these early failures becomes a FAIL response rather than an exception. After
 * chain.proceed, it verifies the MD5 of the temp file for FINISH or START responses; on a match it
 * moves the file into place and reports SUCCESS, while a mismatch deletes the temp file and its
 * config entry.
 */
package app.download.interceptor2;

import app.download.interceptor.Interceptor.InterceptorChain;

import com.nearme.thor.core.api.exception.DiskErrorException;
import com.nearme.thor.core.api.exception.DownloadCheckFailedException;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.api.exception.FileNullException;
import com.nearme.thor.core.api.exception.NoNetWorkException;
import com.nearme.thor.core.api.exception.SDInsufficientException;
import com.nearme.thor.core.api.exception.SDReadOnlyException;
import com.nearme.thor.core.api.exception.SDUnMountException;
import com.nearme.thor.core.api.exception.UrlErrorException;
import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.DownloadEngine;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileRequest;
import com.nearme.thor.core.file.FileResponse;

import core.util.Md5Utils;
import core.util.NetworkInfoHolder;
import core.util.NetworkUtil2;

import app.util.StringUtils;

import storage.ConfigFileManager;
import storage.FileUtils;

import java.io.File;

public class FileCheckInterceptor extends AbstractInterceptor {

    public FileCheckInterceptor(String fileCall2) {
    }

    @Override
    String getTag() {
        return "FileCheck";
    }

    private String computeFileHash(String path) {
        return Md5Utils.fileMd5(path);
    }

    /**
     * Skips the check when the request carries no MD5, and compares case-insensitively, so "AB12"
     * matches "ab12". A mismatch against a non-empty computed hash throws type 1 with both codes
     * in the message; an empty computed hash throws type 3. RetryInterceptor reacts to these types
     * differently.
     */
    private void verifyFileHash(FileRequest request, String path) throws Exception {
        String checkCode = request.getMd5();
        if (StringUtils.isEmpty(checkCode)) {
            return;
        }
        String realCheckCode = computeFileHash(path);
        if (!checkCode.equalsIgnoreCase(realCheckCode)) {
            if (!StringUtils.isEmpty(realCheckCode)) {
                DownloadCheckFailedException exception = new DownloadCheckFailedException(1);
                exception.setMessage("download full check failed"
                        + " checkCode:" + checkCode + "#" + "realCheckCode:" + realCheckCode);
                throw exception;
            } else {
                throw new DownloadCheckFailedException(3);
            }
        }
    }

    private boolean isInvalidUrl(String url) {
        return StringUtils.isEmpty(url) || !url.matches("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
    }

    @Override
    public FileResponse intercept(InterceptorChain chain) throws Exception {
        FileCall fileCall2 = chain.call();
        DownloadEngine engine2 = chain.call().getEngine();
        FileRequest request = chain.getRequest();
        if (isInvalidUrl(request.getUrl())) {
            return FileResponse.newBuilder()
                    .setStatus(FileResponse.Status.FAIL)
                    .setError(new UrlErrorException(request.getUrl()))
                    .build();
        }
        File file = request.getFile();
        if (file == null) {
            return FileResponse.newBuilder()
                    .setStatus(FileResponse.Status.FAIL)
                    .setError(new FileNullException("file is null , must create file"))
                    .build();
        }
        // An existing target counts as done unless the engine config forces a redownload, in which
        // case it is deleted first. The lengths reported are the request's own totalLength.
        if (file.exists()) {
            if (!engine2.getConfig().isForceRedownload()) {
                engine2.getDebugLogger().w(getLogTag(fileCall2), "success: file exists" + request);
                return FileResponse.newBuilder()
                        .setStatus(FileResponse.Status.SUCCESS)
                        .setRealRequest(request)
                        .setTotalLength(request.getTotalLength())
                        .setDownloadedLength(request.getTotalLength())
                        .build();
            }
            file.delete();
            engine2.getDebugLogger().w(getLogTag(fileCall2), "start: file exists" + request + " # delete and try download");
        }
        // Breakpoint info and temp file must agree. Info without a temp file is dropped, because
        // its block progress describes data that is gone. A temp file without info is deleted,
        // because nothing records which parts of it are valid.
        BreakpointInfo info = fileCall2.getBreakpointStore().find(request);
        File tmpFile = FileUtils.getTempFile(file);
        if (info != null) {
            if (tmpFile == null || !tmpFile.exists()) {
                fileCall2.getBreakpointStore().remove(request);
            }
        } else {
            if (tmpFile != null && tmpFile.exists())
                tmpFile.delete();
        }
        try {
            // The amount passed is the call's total length minus bytes already downloaded; for
            // example, 100000 minus 40000 gives 60000. A DownloadException from either check
            // becomes a FAIL response.
            checkDiskSpace(chain.call().getTotalLength() - chain.call().getDownloadedBytes());
            checkNetwork();
        } catch (DownloadException exception) {
            return FileResponse.newBuilder()
                    .setStatus(FileResponse.Status.FAIL)
                    .setError(exception)
                    .build();
        }
        FileResponse response = chain.proceed(request);
        if (response != null) {
            // Only FINISH or START responses of a call that is not cancelled are verified and
            // finalised. Any other status, or a null response, is returned unchanged.
            if ((response.getStatus() == FileResponse.Status.FINISH || response.getStatus() == FileResponse.Status.START) && !fileCall2.isCancelled()) {
                // Hash, temp path and target all come from the response's real request, which is
                // the request the download step actually ran with.
                final FileRequest realRequest = response.getRealRequest();
                try {
                    verifyFileHash(realRequest, response.getTmpFilePath());
                } catch (Exception e) {
                    engine2.getDebugLogger().w(getLogTag(fileCall2), "download write check exception:" + e.getMessage() + "#" + realRequest);
                    // Deleting the temp file and removing the config entry for the target's
                    // directory and name discard the bad data, so a retry downloads from scratch.
                    FileUtils.deleteFileByPath(response.getTmpFilePath());
                    String shortPath = file.getPath();
                    String fileName = file.getName();
                    shortPath = core.util.FileUtils.stripFileName(shortPath, fileName);
                    ConfigFileManager.removeCfg(shortPath, fileName);
                    // A DownloadCheckFailedException is passed on as is, so RetryInterceptor can
                    // read its type; any other exception is wrapped in a plain DownloadException.
                    if (e instanceof DownloadCheckFailedException) {
                        return FileResponse.toBuilder(response)
                                .setStatus(FileResponse.Status.FAIL)
                                .setError(((DownloadCheckFailedException) e))
                                .build();
                    }
                    return FileResponse.toBuilder(response)
                            .setStatus(FileResponse.Status.FAIL)
                            .setError(new DownloadException(e))
                            .build();
                }
                engine2.getDebugLogger().w(getLogTag(fileCall2), "write finish ! copy & delete tmp for " + realRequest);
                // Cancellation is checked again because hashing happens in between. A call
                // cancelled meanwhile keeps its FINISH or START status, and nothing is moved.
                if (fileCall2.isCancelled()) {
                    engine2.getDebugLogger().w(getLogTag(fileCall2), "job terminate !");
                } else {
                    // The temp file is moved to the target and the breakpoint cleared only when
                    // the request asks for it; either way the status becomes SUCCESS.
                    if (realRequest.isDeleteTmpFile()) {
                        File tempFile = new File(response.getTmpFilePath());
                        FileUtils.moveFile(tempFile, realRequest.getFile());
                        FileUtils.deleteFileIfExists(tempFile);
                        chain.call().clearBreakpoint();
                    }
                    response = FileResponse.toBuilder(response).setStatus(FileResponse.Status.SUCCESS).build();
                }
            }
        }
        return response;
    }

    /**
     * Throws when NetworkUtil2 reports no network; intercept turns the exception into a FAIL
     * response.
     */
    public void checkNetwork() throws NoNetWorkException {
        if (!NetworkUtil2.isNetworkAvailable()) {
            throw new NoNetWorkException();
        }
    }

    /**
     * Three checks run in order, and the first that fails throws. A false isRestricted() gives
     * SDUnMountException, a true isConnected() gives SDReadOnlyException, and getDurationMillis()
     * below the given amount gives SDInsufficientException.
     */
    public void checkDiskSpace(long minDurationThreshold) throws DiskErrorException {
        boolean sdCardExist = NetworkInfoHolder.isRestricted();
        boolean sdCardWritable = NetworkInfoHolder.isConnected();
        if (!sdCardExist) {
            throw new SDUnMountException("SD UNMOUNTED!");
        }
        if (sdCardWritable) {
            throw new SDReadOnlyException("SD IS ONLY FOR READ!");
        }
        if ((NetworkInfoHolder.getDurationMillis() < minDurationThreshold)) {
            throw new SDInsufficientException(String.format("SD Insuffient Error remain: %s",
                    NetworkInfoHolder.getNetworkType()));
        }
    }
}
