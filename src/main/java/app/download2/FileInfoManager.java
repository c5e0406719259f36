/*
 * Keeps FileInfo records per id for one DownloadStage, building each from the stage request's
 * ChildTaskInfo the first time it is asked for. getFileInfo serves from the cache and falls back
 * to createFileInfo, which goes through setFileInfo so built and externally set entries get the
 * same defaults: a size of 0 is replaced by the file's length on disk, and a missing file type is
 * derived from the path. Entries without a file path are never cached.
 */
package app.download2;

import android.text.TextUtils;

import thor.util.FileUtil2;
import thor.util.Logger2;

import java.util.concurrent.ConcurrentHashMap;

import app.download.state.DownloadStage;

import app.download.file.ChildTaskInfo;
import app.download.file.FileInfo;
import app.download.file.FileTypes;

/**
 * 管理文件信息
 */

public class FileInfoManager {

    private final DownloadStage downloadStore;
    /**
     * Entries keyed by the id given to getFileInfo or setFileInfo; the ConcurrentHashMap lets
     * several threads read and write it.
     */
    private final ConcurrentHashMap<String, FileInfo> fileInfoCache = new ConcurrentHashMap<>();

    public FileInfoManager(DownloadStage downloadStage) {
        downloadStore = downloadStage;
    }

    /**
     * Returns null when there is no stage, request or matching child info. The check code is
     * stored as the MD5, and the built info is returned even if setFileInfo did not cache it
     * because its path was empty.
     */
    private FileInfo createFileInfo(String taskId) {
        FileInfo fileInfo;
        if (downloadStore != null && downloadStore.getStageRequest() != null) {
            ChildTaskInfo childTaskInfo = downloadStore.getStageRequest().getChildTaskInfo(taskId);
            if (childTaskInfo != null) {
                fileInfo = FileInfo.newBuilder().setId(taskId).setFilePath(childTaskInfo.getFilePath()).setSize(childTaskInfo.getSize()).setMd5(childTaskInfo.getCheckCode()).setSplitName(childTaskInfo.getSplitName()).setRevisionCode(childTaskInfo.getRevisionCode()).setFileType(childTaskInfo.getFileType()).build();
                setFileInfo(taskId, fileInfo);
                return fileInfo;
            }
        }
        Logger2.logWarn("FileInfoManager", "initRequestFile empty:" + taskId);
        return null;
    }

    public void clear() {
        Logger2.logWarn("FileInfoManager", "clear");
        fileInfoCache.clear();
    }

    /**
     * Null results are not cached, so a later call tries to build the entry again.
     */
    public FileInfo getFileInfo(String stageId) {
        FileInfo info = fileInfoCache.get(stageId);
        if (info != null) {
            return info;
        } else {
            FileInfo createdInfo = createFileInfo(stageId);
            Logger2.logWarn("FileInfoManager", "initRequestFile:" + stageId + "#" + createdInfo);
            return createdInfo;
        }
    }

    public void setFileInfo(String stageId, FileInfo fileInfo) {
        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.getFilePath())) {
            // For example, a size of 0 for a file of 2048 bytes on disk is stored as 2048.
            if (fileInfo.getSize() == 0) {
                fileInfo.setSize(FileUtil2.getFileLength(fileInfo.getFilePath()));
            }
            if (fileInfo.getFileType() == null) {
                fileInfo.setFileType(FileTypes.getFileTypeByName(fileInfo.getFilePath()));
            }
            Logger2.logWarn("FileInfoManager", "setFileInfo:" + stageId + "#" + fileInfo);
            fileInfoCache.put(stageId, fileInfo);
        }
    }
}
