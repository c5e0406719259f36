/*
 * Path helpers for downloads: a file being downloaded lives as "<name>.nrdownload" inside a hidden
 * .tmp folder next to the final file. moveFile brings finished data to its destination, by rename
 * when possible and otherwise by a chunked copy that then deletes the source.
 */
package storage;

import app.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件工具类
 */
public class FileUtils {

    public static File resolve(String path) {
        return path == null ? null : new File(path);
    }

    public static String getTmpDirPath(String downloadDirPath) {
        String tempFilePath = null;
        tempFilePath = downloadDirPath + File.separator + ".tmp";
        return tempFilePath;
    }

    /**
     * 获取正在下载时的临时文件的名称
     *
     * @param downloadFilePath 下载文件路径
     * @return 临时文件
     */
    public static String getDownloadTempName(String downloadFilePath) {
        if (downloadFilePath == null) {
            return null;
        }

        // Appends the suffix in place, without the .tmp folder: "/d/a.mp4" gives
        // "/d/a.mp4.nrdownload"; compare buildTempPath.
        StringBuilder builder = new StringBuilder();
        builder.append(downloadFilePath).append(".nrdownload");
        return builder.toString();
    }


    public static void createTmpDir(String downloadDirPath) {
        String tempFilePath = downloadDirPath + File.separator + ".tmp";
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
    }

    public static String buildTempPath(String filePath, String fileFullName) {
        String path = "";
        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(fileFullName))
            return path;
        // "/d" and "a.mp4" give "/d/.tmp/a.mp4.nrdownload"; this method does not create the
        // folder, so it must exist (see createTmpDir) before anything is written there.
        path = filePath + File.separator + ".tmp" + File.separator + fileFullName + ".nrdownload";
        return path;
    }


    public static String getTempFilePath(File file) {
        String filePath = null;
        File tempFile = getTempFile(file);
        if (tempFile != null) {
            filePath = tempFile.getPath();
        }
        return filePath;
    }

    /**
     * 获取正在下载时的临时文件名称
     *
     * @param file 下载文件
     * @return 临时文件
     */
    public static File getTempFile(File file) {
        File tempFile = null;
        // A file with no parent, such as a bare relative name, yields null, and getTempFilePath
        // then returns null too; "/d/a.mp4" gives "/d/.tmp/a.mp4.nrdownload".
        if (file != null && file.getParentFile() != null) {
            String tmpDirPath = file.getParentFile().getPath();
            String tmpName = file.getName();
            String fullPath = buildTempPath(tmpDirPath, tmpName);
            tempFile = new File(fullPath);
        }
        return tempFile;
    }


    /**
     * 删除有文件直接删除
     *
     * @param file 删除文件
     */
    public static void deleteFileIfExists(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除有文件直接删除
     *
     * @param targetPath 目标
     */
    public static void deleteFileByPath(String targetPath) {
        File file = new File(targetPath);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 保存移动
     *
     * @param srcFile  源文件
     * @param destFile 目标文件
     */
    public static void moveFile(File srcFile, File destFile) throws IOException {
        if (srcFile == null) {
            return;
        }

        // renameTo can fail, for example across file systems; the fallback copy then removes the
        // source, or schedules it for deletion at JVM exit if deleting it fails.
        if (!srcFile.renameTo(destFile)) {
            copyFile(srcFile, destFile, false);
        }
    }


    private static void copyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (srcFile == null || destFile == null) {
            throw new IOException("Source:" + srcFile + " or destination:" + destFile + "  is null");
        }

        // Comparing canonical paths catches the same file reached through different names, which
        // would otherwise be truncated by the output stream before it is read.
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source:" + srcFile + " and destination:" + destFile + " are the same");
        }

        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        try (FileChannel input = new FileInputStream(srcFile).getChannel();
             FileChannel output = new FileOutputStream(destFile).getChannel()) {

            long size = input.size();
            long position = 0;
            long count;

            // 每次最多传输 15MB
            while (position < size) {
                long remain = size - position;
                // Caps each transferFrom at 15 MiB (15,728,640 bytes): a 40 MiB file moves in
                // chunks of 15, 15 and 10 MiB.
                long currentSize = remain > 15 * 1024 * 1024 ? 15 * 1024 * 1024 : remain;
                count = output.transferFrom(input, position, currentSize);
                // A zero-byte transfer ends the loop instead of spinning, and the length check
                // below then reports the short copy.
                if (count == 0) {
                    break;
                }
                position += count;
            }
        }

        long srcLen = srcFile.length();
        long dstLen = destFile.length();

        // Compares on-disk lengths after the channels are closed, which catches any copy that
        // stopped before reaching the full size.
        if (srcLen != dstLen) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "' Expected length: "
                    + srcLen + " Actual: " + dstLen);
        }

        // With preserveFileDate true, a failed source delete undoes the copy and throws; moveFile
        // passes false, so the source is left to deleteOnExit and the move still counts as done.
        if (srcFile.delete() == false) {
            if (preserveFileDate) {
                destFile.delete();
                throw new IOException("Failed to delete original file '" + srcFile + "' after copy to '" + destFile + "'");
            } else {
                srcFile.deleteOnExit();
            }
        }
    }
}
