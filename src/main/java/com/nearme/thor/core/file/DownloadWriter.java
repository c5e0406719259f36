/*
 * Writes the downloaded chunks of one FileDownloadTask to a temp file on a single consumer thread.
 * Producers call enqueueChunk, which opens a RandomAccessFile on the temp path the first time a
 * task name appears and then puts the chunk on a bounded queue. run() takes chunks in order, seeks
 * to each chunk's position, writes it and reports progress, and closes the file once the task's
 * downloaded size reaches its total length. A chunk with index -1 ends the loop, and so does any
 * error, which is forwarded to the DownloadLogger listener.
 */
package com.nearme.thor.core.file;

import app.download.stream.DownloadLogger;
import app.download.stream.ResponseByteInfo;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.api.exception.FileNotExistException;
import com.nearme.thor.core.api.exception.NoStoragePermissionException;
import com.nearme.thor.core.api.exception.SDInsufficientException;
import core.util.LogManager;
import core.util.NetworkInfoHolder;
import logging.Logger2;
import storage.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadWriter implements Runnable {

    /**
     * Prefixed with the task's context name in the constructor.
     */
    private String logTag = "Download-Write";
    private final DownloadLogger listener;
    private final FileDownloadTask context;

    /**
     * Capacity 1000: enqueueChunk blocks in put once 1000 chunks are waiting, until run() drains
     * some.
     */
    private final BlockingQueue<ResponseByteInfo> writeQueue = new ArrayBlockingQueue<ResponseByteInfo>(1000);
    /**
     * Open temp files keyed by chunk task name; enqueueChunk adds entries, and completion and
     * closeOutputFile remove them.
     */
    private final Map<String, RandomAccessFile> openFiles = new ConcurrentHashMap<>();

    /**
     * Once set, enqueueChunk stops opening new files, but chunks are still queued.
     */
    private boolean stopped = false;

    public DownloadWriter(FileDownloadTask context, DownloadLogger listener) {
        this.context = context;
        this.listener = listener;
        logTag = this.context.getContextName() + logTag;
    }

    /**
     * Any IOException from createNewFile is reported as NoStoragePermissionException. A false
     * result, meaning the file already exists, passes silently.
     */
    private void createTempFile(File tempFile) throws NoStoragePermissionException, IOException {
        try {
            getDebugLogger().w(logTag, "createTempFile");
            tempFile.createNewFile();

        } catch (IOException e) {
            getDebugLogger().w(logTag, e.getMessage());
            throw new NoStoragePermissionException("createTempFile:" + e.getMessage());
        }
    }

    private String describeTask(final String key) {
        final FileCall context = this.context.getContext();
        if (context != null) {
            return context.toString();
        } else {
            return "NULL";
        }
    }

    private Logger2 getDebugLogger() {
        return context.getLogger();
    }

    /**
     * The temp file sits in the target file's parent folder at a path built by
     * FileUtils.buildTempPath. Existence is checked twice around a lock on the File object
     * returned by getFile, so threads sharing that instance do not both create the file.
     */
    private RandomAccessFile openOutputFile(final String key) throws Exception {
        File file = context.getFile();
        String folderPath = core.util.FileUtils.getParentPath(file);

        // Create the temp folder and build the temp file path
        FileUtils.createTmpDir(folderPath);
        String tempFilePath = FileUtils.buildTempPath(folderPath, file.getName());
        File tempFile = new File(tempFilePath);

        if (!tempFile.exists()) {
            synchronized (file) {
                if (!tempFile.exists()) {
                    createTempFile(tempFile);
                }
            }
        }

        try {
            return new RandomAccessFile(tempFile, "rw");
        } catch (FileNotFoundException e) {
            // A "Permission denied" message becomes NoStoragePermissionException; any other
            // FileNotFoundException is rethrown unchanged.
            if (e.getMessage().contains("Permission denied")) {
                getDebugLogger().w(logTag, e.getMessage());
                throw new NoStoragePermissionException(e.getMessage());
            }
            throw e;
        }
    }

    /**
     * Removes every queued chunk whose task name matches, so the writer does not write data for a
     * task that was stopped.
     */
    public void clearStoppedTasks(String taskName) {
        if (writeQueue != null) {
            List<ResponseByteInfo> toRemove = new ArrayList<>();
            for (ResponseByteInfo byteInfo : writeQueue) {
                if (byteInfo.taskName.equals(taskName)) {
                    toRemove.add(byteInfo);
                }
            }
            LogManager.logWarning(logTag, "clearAlreadyStoppedByteInfos size " +
                    toRemove.size());
            writeQueue.removeAll(toRemove);
        }
    }

    /**
     * Removes the file from the map before closing, so it is forgotten even if close fails; close
     * errors are only printed.
     */
    public void closeOutputFile(final String key) {
        LogManager.logWarning(logTag, "closeOutputFile " + key);

        RandomAccessFile activeFile = openFiles.remove(key);
        if (activeFile != null) {
            try {
                activeFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyError(String taskName, Exception e) {
        if (listener != null) {
            listener.error(taskName, e);
        }
    }

    /**
     * End markers (index -1) never open a file. If opening fails, the error goes to the listener
     * and the chunk is dropped rather than queued. A task already in openFiles skips the open and
     * goes straight to the queue.
     */
    public void enqueueChunk(ResponseByteInfo chunk) {
        if (!openFiles.containsKey(chunk.taskName) && chunk.index != -1 && !stopped) {
            RandomAccessFile file = null;
            try {
                file = openOutputFile(chunk.taskName);
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(chunk.taskName, e);
                return;
            }

            if (file == null) {
                return;
            }

            openFiles.put(chunk.taskName, file);
        }
        try {
            // Blocks while the queue is full; an interrupt is reported as an error for that
            // chunk's task.
            writeQueue.put(chunk);
        } catch (InterruptedException e) {
            notifyError(chunk.taskName, e);
        }
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        // Any write failure reports the error and ends the loop
        while (context != null && !context.isTerminated()) {
            ResponseByteInfo chunk = null;
            String taskName = "";
            try {
                chunk = writeQueue.take();
                taskName = chunk.taskName;
                if (chunk.index == -1) {
                    getDebugLogger().w(logTag, "meet the end flag，write end ...");
                    // Breaking here still reaches the finally block and the closeOutputFile call
                    // after the loop.
                    break;
                }
                RandomAccessFile target = openFiles.get(taskName);
                // A missing file, or a FileCall whose isWaiting() is false, is reported as
                // FileNotExistException for the parent folder, and the loop ends.
                if (target == null || !context.getContext().isWaiting()) {
                    throw new FileNotExistException(context.getFile().getParent());
                }
                // Seeking to each chunk's absolute position lets chunks from parallel blocks
                // arrive in any order.
                target.seek(chunk.position);
                target.write(chunk.data, 0, chunk.length);

                if (listener != null) {
                    listener.progress(chunk.taskName, chunk.index, chunk.position, chunk.length);
                }

                boolean completed = false;
                // Completion is judged from the task's totals, not from this chunk; with a total
                // of 1000, the write that brings the downloaded size to 1000 closes the file.
                if (context.getDownloadedSize() >= context.getTotalLength()) {
                    target = openFiles.remove(chunk.taskName);
                    if (target != null) {
                        target.close();
                    }
                    completed = true;
                }
                if (completed && listener != null) {
                    listener.info(chunk.taskName);
                    break;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                final String queueSize = "" + writeQueue.size();
                getDebugLogger().w(logTag, "download write InterruptedException:"
                        + queueSize + "#" + describeTask(taskName) + "#" + e.getMessage());
                notifyError(taskName, new DownloadException(e));
                break;

            } catch (IOException e) {
                e.printStackTrace();
                final String queueSize = "" + writeQueue.size();
                getDebugLogger().w(logTag, "download write IOException:"
                        + e.getMessage() + "#" + describeTask(taskName) + "#Queue Size:"
                        + queueSize);

                // A message containing "No space" is reported as SDInsufficientException; other IO
                // errors are passed on as they are.
                if (e.getMessage().contains("No space")) {
                    notifyError(taskName, new SDInsufficientException(String.format(
                            "SD inefficient Error remain: %s",
                            NetworkInfoHolder.getNetworkType()) + "#" + e.getMessage()));
                } else {
                    notifyError(taskName, e);
                }
                break;
            } catch (Exception e) {
                final String queueSize = "" + writeQueue.size();
                getDebugLogger().w(logTag, "download write Exception:"
                        + queueSize + "#" + describeTask(taskName) + "#" + e);
                notifyError(taskName, e);
                e.printStackTrace();
                break;
            } finally {
                // Runs for every pass, including end markers and failed writes, and passes null
                // when take() was interrupted before returning.
                context.getFileConfig().recycle(chunk);
            }
        }
        // Closes whatever is still registered under the task's file key once the loop exits.
        closeOutputFile(context.getFileKey());
    }
}
