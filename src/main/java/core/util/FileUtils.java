/*
 * Small file helpers: deleting a file along with its temp companion, and deriving a parent path
 * when File has none.
 */
package core.util;


import java.io.File;

public class FileUtils {
    public static void deleteFileTree(File file) {
        if (file == null) {
            return;
        }
        // The derived temp file goes first; the boolean that delete returns is not checked.
        storage.FileUtils.deleteFileIfExists(storage.FileUtils.getTempFile(file));
        LogManager.logWarning("FileUtils", "deleteAllFile");
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getParentPath(File file) {
        String absolutePath = file.getPath();
        String name = file.getName();
        return file.getParentFile() != null ? file.getParentFile().getPath() : FileUtils.stripFileName(absolutePath, name);
    }

    public static String stripFileName(String path, String name) {
        if (path != null && name != null) {
            // Drops the name and one separator: "a/b.txt" with "b.txt" ends at 7-5-1=1, giving
            // "a"; Math.max stops a negative end index.
            return path.substring(0, Math.max(0, path.length() - name.length() - 1));
        }
        return null;
    }
}
