/*
 * Builds on-disk paths for download child tasks and deletes those files. A path is the task's save
 * directory, or the given dir when that is empty, joined to a file name. The name is the task's
 * own file name when it is set. Otherwise it is the base name plus ".patch" for patch-type tasks,
 * or plus an extension mapped from the MIME type. When a direct delete fails, deletion retries
 * through a rename to a timestamp-suffixed name.
 */
package app.download4;

import android.text.TextUtils;

import java.io.File;

import app.download.state.DownloadStageRequest;

import app.download.file.ChildTaskInfo;

import app.download.file.FileTypes;

public class DownloadFileUtils {
    /**
     * Returns false for a null task. Otherwise it returns whether the file at the path from
     * getFilePath, or its renamed copy, was deleted.
     */
    public static boolean deleteDownloaded(String dir, ChildTaskInfo childTaskInfo) {
        if (childTaskInfo == null) {
            return false;
        } else {
            String path = getFilePath(dir, childTaskInfo);
            if (TextUtils.isEmpty(path)) {
                return false;
            } else {
                File file = new File(path);
                return deleteFileOrRenamed(file);
            }
        }
    }

    private static boolean deleteFileOrRenamed(File file) {
        boolean delete = false;
        // A missing file leaves delete false, and the exists() check below then skips the rename,
        // so a nonexistent file yields false.
        if (file.exists()) {
            delete = file.delete();
        }

        // 删除失败时先改名再删除
        if (!delete && file.isFile() && file.exists()) {
            // For example, "/d/a.apk" at 12345 millis becomes "/d/a.apk12345". If renameTo fails,
            // the target does not exist and to.delete() returns false.
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            delete = to.delete();
        }

        return delete;
    }

    /**
     * Returns true whenever the list exists, even if some or all of the individual deletions fail.
     */
    public static boolean deleteAll(String dir, DownloadStageRequest downloadStageRequest) {
        if (downloadStageRequest == null || downloadStageRequest.getChildRequestList() == null) {
            return false;
        }
        for (ChildTaskInfo childTaskInfo : downloadStageRequest.getChildRequestList()) {
            deleteDownloaded(dir, childTaskInfo);
        }
        return true;
    }

    public static String getFullFileName(ChildTaskInfo childTaskInfo) {
        if (childTaskInfo == null) {
            return "";
        } else {
            if (childTaskInfo.getFileType() != null && childTaskInfo.getFileType().equals(FileTypes.PackageTypes.patch)) {
                return getPatchFileName(childTaskInfo);
            }
            // For example, base name "game" with MIME "application/vnd.android.obb" gives
            // "game.obb".
            return joinNameAndExt(getBaseName(childTaskInfo), getExtensionForMime(childTaskInfo.getMimeType()));
        }
    }

    public static String getPatchFileName(ChildTaskInfo childTaskInfo) {
        // The MIME type is ignored here: base name "game" always gives "game.patch".
        return childTaskInfo == null ? "" : (new StringBuilder(getBaseName(childTaskInfo))).append(".patch").toString();
    }

    public static String joinNameAndExt(String baseName, String ext) {
        return (new StringBuilder(baseName)).append(".").append(ext).toString();
    }

    public static String getFilePath(String dir, ChildTaskInfo childTaskInfo) {
        if (childTaskInfo == null) {
            return "";
        } else {
            String pathTempFile;
            String relativePath = childTaskInfo.getSaveDir();
            // For example, an empty saveDir with dir "/sdcard/dl" and file name "a.apk" gives
            // "/sdcard/dl/a.apk" where the separator is "/".
            pathTempFile = TextUtils.isEmpty(relativePath) ? dir : relativePath;
            return pathTempFile + File.separator + getFileName(childTaskInfo);
        }
    }

    /**
     * No null check, so callers must pass a non-null task.
     */
    public static String getBaseName(ChildTaskInfo childTaskInfo) {
        return childTaskInfo.getBaseName();
    }

    public static String getFileName(ChildTaskInfo childTaskInfo) {
        if (childTaskInfo == null) {
            return "";
        } else if (!TextUtils.isEmpty(childTaskInfo.getFileName())) {
            return childTaskInfo.getFileName();
        } else {
            String fullFileName = getFullFileName(childTaskInfo);
            return fullFileName;
        }
    }

    /**
     * Switching on a null String throws NullPointerException. Any type not listed, including
     * common ones, falls back to "apk".
     */
    public static String getExtensionForMime(String mime) {
        switch (mime) {
            case "application/vnd.android.dm":
            case "application/vnd.android.dm.v2":
                return "dm";
            case "application/vnd.android.obb":
                return "obb";
            case "application/vnd.android.gameresource":
                return "gameresource";
            case "application/octet-stream":
                return "bin";
            case "audio/mpeg":
                return "mp3";
            case "application/vnd.android.signature":
                return "idsig";
            default:
                return "apk";
        }
    }
}
