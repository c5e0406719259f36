/*
 * Saves and loads one Java-serialized object per file under a hidden .tmp folder. persistObject
 * writes to a temporary path and renames it onto the target only after the write succeeds, so a
 * failed write leaves the previous target in place. restoreObject reads the object back and
 * returns null on any failure. The V5 helpers derive both paths from a directory and a file name.
 */
package storage;

import core.util.ConsoleLogger;

import app.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigFileManager {

    /**
     * Returns false for null data, a failed write or a failed rename, but an IOException from
     * createNewFile, such as one for a missing parent folder, propagates to the caller.
     */
    public static <T> boolean persistObject(String tempPath/*作为中间临时文件*/, String targetPath, T data) throws IOException {
        if (data == null) return false;
        ObjectOutputStream oos = null;

        File desFile = new File(tempPath);
        if (desFile.exists()) {
            desFile.delete();
        }
        desFile.createNewFile();

        // Closing the resources flushes the stream; if anything here throws, the partial temp file
        // is removed and false is returned.
        try (FileOutputStream fos = new FileOutputStream(desFile);
             ObjectOutputStream oos2 = new ObjectOutputStream(fos)
        ) {
            oos = oos2;
            oos.writeObject(data);
            fos.flush();
            oos.flush();
        } catch (Throwable e) {
            ConsoleLogger.print("DlCore-ConfigFileManager", "persistenceV2Data error:" + e.getMessage());
            desFile.delete();
            return false;
        }

        File desFile2 = new File(targetPath);
        // The existing target is deleted before the rename so the temp file can take its name.
        if (desFile2.exists()) {
            desFile2.delete();
        }

        if (!desFile.renameTo(desFile2)) {
            // The temp file is kept so the new data is not lost.
            return false;
        }
        // After a successful rename the temp path no longer exists, so this delete normally has
        // nothing to remove.
        desFile.delete();
        return true;
    }


    public static Object restoreObject(String cfgPath) {
        File file = new File(cfgPath);
        if (file.exists()) {
            Object data = null;

            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois2 = new ObjectInputStream(fis)
            ) {
                data = ois2.readObject();
            } catch (OutOfMemoryError ue) {
                System.gc();
            } catch (Throwable e) {
                ConsoleLogger.print("DlCore-ConfigFileManager", "restoreCfgV2Data error:" + e.getMessage());
            }
            return data;
        }
        return null;
    }

    /**
     * Creates the .tmp folder as a side effect; e.g. "/d" and "a.mp4" with ".cfg" give
     * "/d/.tmp/a.mp4.cfg". An empty dir or name yields an empty path without touching the disk.
     */
    private static String buildPath(String filePath, String fileFullName, String suffix) {
        String path = "";
        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(fileFullName)) return path;

        File dir = new File(filePath + File.separator + ".tmp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path = filePath + File.separator + ".tmp" + File.separator + fileFullName + suffix;
        return path;
    }


    public static String getCfgPath(String filePath, String fileFullName) {
        return buildPath(filePath, fileFullName, ".cfg");
    }

    private static String getCfgV5Path(String filePath, String fileFullName) {
        return buildPath(filePath, fileFullName, ".cfg-v5");
    }

    public static void removeCfg(String fileDir, String fileFullName) {
        File file = new File(getCfgPath(fileDir, fileFullName));
        if (file.exists()) {
            file.delete();
        }
    }

    public static void removeCfgV5(String fileDir, String fileFullName) {
        File file = new File(getCfgV5Path(fileDir, fileFullName));
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean persistV5(String fileDir, String fileFullName, Object data) throws IOException {
        // The temp name appends the current millisecond count to the file name, e.g. "a.mp4" plus
        // the millis plus ".cfg-v5" inside "/d/.tmp", so the temp file never shares the target's
        // path.
        String subFix = System.currentTimeMillis() + "";
        return persistObject(getCfgV5Path(fileDir, fileFullName + subFix), getCfgV5Path(fileDir, fileFullName), data);
    }

    public static Object restoreV5(String fileDir, String fileFullName) {
        return restoreObject(getCfgV5Path(fileDir, fileFullName));
    }
}
